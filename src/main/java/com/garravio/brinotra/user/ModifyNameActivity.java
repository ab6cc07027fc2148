/*
 * Lets the user edit the stored user name and send it to the server. onCreate inflates the layout,
 * and getViews fills the title bar, prefills the field from UserData and sends clicks and editor
 * actions to this activity. The save button and the keyboard's done action both lead to save(),
 * which checks the trimmed text, shows a cancelable loading dialog and posts the name. When the
 * result is 1, the name is written back to UserData and returned to the caller under the extra
 * "name" with result code MODIFY_NAME, and the activity finishes. The dialog field is shared
 * between save() and its callbacks.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称的Activity
 */
public class ModifyNameActivity extends BaseActivity implements OnClickListener,
        OnEditorActionListener {

    /**
     * Result code passed to setResult on success, so the caller can tell that a name change
     * happened; its value of 10 is distinct from the 11 used by ModifyNickNameActivity.
     */
    public static final int MODIFY_NAME = 10;

    private LinearLayout back;
    private LinearLayout save;
    private MyEditText name;
    private final static int NAME = 1;

    /**
     * A new dialog is created on every save() call, and the cancel, response and error callbacks
     * all act on whichever instance this field holds when they run.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_name_modify);
        // Must run after setContentView, because getViews looks up views in the inflated layout.
        getViews();
    }

    private void getViews() {
        back = (LinearLayout) findViewById(R.id.new_back);
        // The header's share slot becomes the save button: it is made visible, its image is hidden
        // and its text is set to "保存" (save).
        save = (LinearLayout) findViewById(R.id.new_share);
        save.setVisibility(View.VISIBLE);
        ImageView save1 = (ImageView) findViewById(R.id.right_img);
        save1.setVisibility(View.GONE);
        TextView rightText = (TextView) findViewById(R.id.right_text);
        rightText.setText("保存");
        rightText.setVisibility(View.VISIBLE);
        TextView text = (TextView) findViewById(R.id.text);
        text.setText("设置昵称");
        name = (MyEditText) findViewById(R.id.name);
        // Prefilled with the name currently held in UserData, so the user edits the existing value
        // instead of typing it from scratch.
        name.setText(UserData.getUserName(this));
        name.setOnEditorActionListener(this);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before acting, for both save and back.
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_share) {
            save();
        } else if (v.getId() == R.id.new_back) {
            finish();
        }
    }

    private void save() {
        // Trimmed, so leading and trailing spaces are neither checked nor sent.
        String nickname = name.getText().toString().trim();
        // When the check fails, nothing else happens here: no dialog is shown and no request is
        // sent.
        if (new CheckParams(ModifyNameActivity.this).isName(nickname, name)) {
            dialog = new LoadingDialog();
            // The dialog's cancel button dismisses it and finishes the activity without waiting
            // for the server's reply.
            dialog.progressDialogShowIsCancelable(this, "处理中", new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            Map<String, String> post = new HashMap<String, String>();
            // The name is sent under the single key "n" to Constant.NAME_MODIFY.
            post.put("n", nickname);

            // Records the name-modify action with this class's local name before the request is
            // sent.
            Common.uploadBehavior(getApplicationContext(), UserActionEnum.UserNameModify, getLocalClassName());

            WebAPI.getInstance(ModifyNameActivity.this)
                    .requestPost(Constant.NAME_MODIFY, post, new Listener<String>() {
                                @Override
                                public void onResponse(String arg0) {
                                    try {
                                        // The dialog is closed before parsing, so it goes away
                                        // even when the body is not valid JSON.
                                        dialog.progressDialogClose();
                                        JSONObject json = new JSONObject(arg0);
                                        int res;
                                        // checkHttpResult interprets the parsed reply, and only
                                        // the value 1 counts as success; any other value leaves
                                        // the screen open with the dialog already closed.
                                        res = CheckCallback.checkHttpResult(ModifyNameActivity.this, json);
                                        if (res == 1) {
                                            // Reads the field's text again, untrimmed, for both
                                            // the stored value and the returned value, instead of
                                            // reusing the trimmed nickname that was posted.
                                            UserData
                                                    .setUserName(ModifyNameActivity.this,
                                                            name.getText().toString());
                                            Intent i = new Intent();
                                            i.putExtra("name", name.getText().toString());
                                            setResult(MODIFY_NAME, i);
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        // A reply that cannot be parsed only prints the stack
                                        // trace, and the user stays on this screen.
                                        e.printStackTrace();
                                    }

                                }
                            }, new ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    Common.println("error:" + arg0.getMessage());
                                    dialog.progressDialogClose();
                                    // On a network error the dialog closes and a short toast asks
                                    // the user to retry; the typed name stays in the field.
                                    Toast.makeText(ModifyNameActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                // The next action moves on by sending a down-key code.
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                // The done action behaves like the save button: it hides the keyboard, then runs
                // save().
                SystemInfoUtil.closeBoard(this);
                save();
                break;
            default:
                break;
        }
        // Always true, so every editor action counts as handled, including the ones the switch
        // ignores.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for touches that no view consumed, such as taps on empty space; it hides the
        // keyboard and then runs the default handling.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }

}
