/*
 * Lets the user enter a nickname and send it to the server. onCreate inflates the layout, and
 * getViews sets the title bar and wires the empty field, back and save to this activity. Either
 * the save button or the keyboard's done action calls save(). save() checks the trimmed text,
 * shows a cancelable loading dialog and posts it. When the server's result is 1, the text is
 * stored through UserData.setUserName and returned under the extra "nick" with result code
 * MODIFY_NICK, and the screen closes. The dialog field links save() to the callbacks that close
 * it.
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

public class ModifyNickNameActivity extends BaseActivity implements OnClickListener,
        OnEditorActionListener {

    /**
     * Result code given to setResult after a successful save; callers compare against 11 to know a
     * nickname came back.
     */
    public static final int MODIFY_NICK = 11;

    private LinearLayout back;
    private LinearLayout save;
    private MyEditText nick;
    private final static int NICK = 1;

    /**
     * Replaced on each save() call; the cancel, response and error handlers all close whatever
     * instance is stored here when they fire.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_nick_name_modify);
        // Depends on the layout set just above, because getViews resolves every view by id.
        getViews();
    }

    private void getViews() {
        back = (LinearLayout) findViewById(R.id.new_back);
        // The header's share area is turned into a text-only save button: it is made visible, its
        // icon is hidden and its label is set to "保存" (save).
        save = (LinearLayout) findViewById(R.id.new_share);
        save.setVisibility(View.VISIBLE);
        ImageView save1 = (ImageView) findViewById(R.id.right_img);
        save1.setVisibility(View.GONE);
        TextView rightText = (TextView) findViewById(R.id.right_text);
        rightText.setText("保存");
        rightText.setVisibility(View.VISIBLE);
        TextView text = (TextView) findViewById(R.id.text);
        text.setText("设置昵称");
        // Unlike the name screen, the field is not prefilled, so it starts empty.
        nick = (MyEditText) findViewById(R.id.nick);
        nick.setOnEditorActionListener(this);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first, whichever of the two buttons was pressed.
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_share) {
            save();
        } else if (v.getId() == R.id.new_back) {
            finish();
        }
    }

    private void save() {
        // Surrounding spaces are removed before the value is checked and posted.
        String nickname = nick.getText().toString().trim();
        // When isName rejects the value, the method ends without showing a dialog or sending a
        // request.
        if (new CheckParams(ModifyNickNameActivity.this).isName(nickname, nick)) {
            dialog = new LoadingDialog();
            // Cancelling the dialog dismisses it and also finishes the activity.
            dialog.progressDialogShowIsCancelable(this, "处理中", new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            Map<String, String> post = new HashMap<String, String>();
            // The nickname goes under key "n" to Constant.NICK_NAME_MODIFY.
            post.put("n", nickname);

            // Logs the nickname-modify action with this class's local name.
            Common.uploadBehavior(getApplicationContext(), UserActionEnum.UserNickNameModify, getLocalClassName());

            WebAPI.getInstance(ModifyNickNameActivity.this)
                    .requestPost(Constant.NICK_NAME_MODIFY, post, new Listener<String>() {
                                @Override
                                public void onResponse(String arg0) {
                                    try {
                                        // Closing first ensures the dialog is gone even if JSON
                                        // parsing throws.
                                        dialog.progressDialogClose();
                                        JSONObject json = new JSONObject(arg0);
                                        int res;
                                        // Only a result of 1 is treated as success; any other
                                        // value keeps the screen open.
                                        res = CheckCallback.checkHttpResult(ModifyNickNameActivity.this, json);
                                        if (res == 1) {
                                            // The stored and returned values are read again from
                                            // the field without trimming, not taken from the
                                            // posted nickname.
                                            UserData
                                                    .setUserName(ModifyNickNameActivity.this,
                                                            nick.getText().toString());
                                            Intent i = new Intent();
                                            i.putExtra("nick", nick.getText().toString());
                                            setResult(MODIFY_NICK, i);
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        // Invalid JSON is only printed, and the activity stays
                                        // open.
                                        e.printStackTrace();
                                    }

                                }
                            }, new ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    Common.println("error:" + arg0.getMessage());
                                    dialog.progressDialogClose();
                                    // A network error closes the dialog and shows a short retry
                                    // toast, keeping the entered text.
                                    Toast.makeText(ModifyNickNameActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                // The next action sends a down-key code to move on.
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                // The done action hides the keyboard and saves, just like the button.
                SystemInfoUtil.closeBoard(this);
                save();
                break;
            default:
                break;
        }
        // Returning true marks every action as handled, even the ones that are not matched.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches that fell outside any consuming view by hiding the keyboard, then defers
        // to the default handling.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }

}
