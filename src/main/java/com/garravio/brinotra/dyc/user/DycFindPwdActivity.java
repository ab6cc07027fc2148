/*
 * Password recovery screen for the phone number passed in the "phone" extra. The user types a
 * name, an ID number or both, and a submit click posts them to SHDYC_FIND_PWD. onClick dispatches
 * every click by view id, and the name and number labels act as a two-way selector. submit
 * validates locally, shows a cancelable progress dialog and sends the request. The Volley
 * callbacks close that dialog, and on success the activity sets result 1200 and closes once the
 * server message is acknowledged.
 */
package com.garravio.brinotra.dyc.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DycFindPwdActivity extends BaseActivity implements View.OnClickListener{
    private Header header;
    private MyEditText nameEdit, numberEdit;
    private TextView name, number;
    private LoadingDialog tjdycAndshdycDialog;
    /**
     * Read once in onCreate from the "phone" extra and sent as parameter "b"; it is null if the
     * extra is absent.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_shdyc_fin_pwd);
        phone = getIntent().getStringExtra("phone");
        getViews();
        setOnClickListener();
    }

    private void getViews() {
        header = (Header) findViewById(R.id.header);
        header.setHeaderText("找回密码");
        header.setRightText("下一步");
        nameEdit = (MyEditText) findViewById(R.id.name_edit);
        numberEdit = (MyEditText) findViewById(R.id.number_edit);
        name = (TextView) findViewById(R.id.name);
        number = (TextView) findViewById(R.id.number);
    }

    private void setOnClickListener() {
        header.setRightClickListener(this);
        header.setLeftClickListener(this);
        name.setOnClickListener(this);
        number.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs before the id checks, so every click, even on the selector labels, goes through
        // SystemInfoUtil.closeBoard first.
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            submit();
        } else if (v.getId() == R.id.name) {
            // Selecting one label deselects the other: each branch swaps the drawables and sets
            // the chosen label's tag to "1" and the other's to "-1", so the two are never both
            // marked.
            name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_selected), null, null, null);
            name.setTag("1");
            number.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_unselected), null, null, null);
            number.setTag("-1");
        } else if (v.getId() == R.id.number) {
            name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_unselected), null, null, null);
            name.setTag("-1");
            number.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_selected), null, null, null);
            number.setTag("1");
        }
    }

    private void submit() {
        // Logged before any validation, so an attempt is recorded even when the checks below
        // reject it.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserFindPwd, getLocalClassName());
        // At least one field must be filled, and with both empty only a toast is shown. The next
        // check reaches isName only for a non-empty name, because of short-circuiting. A name
        // failing isName still goes through if an ID number was typed, so an invalid name plus ID
        // "123" is sent, and an empty name with any ID skips every check.
        if (nameEdit.length() == 0 && numberEdit.length() == 0) {
            Toast.makeText(this, "只少输入一种验证信息", Toast.LENGTH_LONG).show();
            return;
        } else if (!(nameEdit.length() == 0 || new CheckParams(this).isName(nameEdit.getText().toString(), nameEdit, 1, 18)
                || numberEdit.length() != 0)) {
            // a name was entered, failed validation, and there is no ID number to fall back on
            return;
        }

        // A new dialog is created for each submit, and the field holds it so both Volley callbacks
        // and the cancel listener dismiss the same instance.
        tjdycAndshdycDialog = new LoadingDialog();
        tjdycAndshdycDialog.progressDialogShowIsCancelable(this, "处理中...", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tjdycAndshdycDialog.progressDialogDismiss();
                WebAPI.getInstance(DycFindPwdActivity.this).cancelAllByTag(Constant.SHDYC_CHECK_MIBILE);
            }
        });
        // Both fields are always sent; an untouched field goes as an empty string.
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", phone);
        map.put("n", nameEdit.getText().toString());
        map.put("idno", numberEdit.getText().toString());

        WebAPI.getInstance(this).requestPost(Constant.SHDYC_FIND_PWD, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog closes for every reply, including one that fails
                // to parse.
                tjdycAndshdycDialog.progressDialogDismiss();

                Common.println(response);

                try {
                    final JSONObject jsonObject = new JSONObject(response);

                    // Only a result of 1 counts as success; any other value leaves the screen
                    // open.
                    if (CheckCallback.checkHttpResult(DycFindPwdActivity.this, jsonObject) == 1) {
                        // Set before the alert, so the caller receives 1200 however the activity
                        // later closes.
                        setResult(1200);

                        // Without a non-null "msg" no alert appears, and the activity stays open
                        // even though the result is already set.
                        if (!jsonObject.isNull("msg")) {
                            new LoadingDialog().alertDialogCallback(DycFindPwdActivity.this, "信息", jsonObject.optString("msg"), "确定", new LoadingDialog.CallbackListener() {
                                @Override
                                public void callback(int type) {
                                    // Only callback type 1 closes the screen; other types keep the
                                    // user here.
                                    if (type == 1) {
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog; no message is shown and the user can
                // submit again.
                tjdycAndshdycDialog.progressDialogDismiss();
            }
        });
    }
}
