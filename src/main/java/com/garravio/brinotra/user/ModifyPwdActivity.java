/*
 * Lets the user change the account password by entering the old and new values. onCreate inflates
 * the layout, wires listeners and calls isShowPass("1"), so both fields start with their text
 * visible; the show_pass toggle then flips visibility using its tag as the current state. The save
 * button and the keyboard's done action pick one of two paths from the same condition. save()
 * checks both passwords with isPwd, while sixSave() checks only the new one with the extra
 * argument 6. Both post the hashed and raw passwords to Constant.PWD_MODIFY behind a cancelable
 * loading dialog and finish when the result is 1.
 */
package com.garravio.brinotra.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity implements OnClickListener,
        OnEditorActionListener {

    private LinearLayout back;
    private LinearLayout save;
    private MyEditText oldPwd;
    private MyEditText newPwd;
    /**
     * Its tag holds the argument for the next isShowPass call, either "1" or "-1", so the toggle's
     * state lives in the view itself.
     */
    private TextView showPass;

    private final static int PWD = 1;

    /**
     * Reassigned by whichever save path runs; the response, error and cancel handlers act on the
     * current instance.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_pass_modify);
        // getViews must run before the listener setup and isShowPass, because both use the fields
        // it assigns.
        getViews();
        setOnClickListener();
        // Starts in the visible state and sets the tag to "-1", so the first tap on show_pass
        // masks the text.
        isShowPass("1");
    }

    private void getViews() {
        back = (LinearLayout) findViewById(R.id.new_back);
        save = (LinearLayout) findViewById(R.id.new_share);
        // Reuses the header's share slot as a text-only save button labelled "保存" (save).
        save.setVisibility(View.VISIBLE);
        ImageView save1 = (ImageView) findViewById(R.id.right_img);
        save1.setVisibility(View.GONE);
        TextView rightText = (TextView) findViewById(R.id.right_text);
        rightText.setText("保存");
        rightText.setVisibility(View.VISIBLE);
        TextView text = (TextView) findViewById(R.id.text);
        text.setText("设置密码");
        oldPwd = (MyEditText) findViewById(R.id.old_pass);
        newPwd = (MyEditText) findViewById(R.id.new_pass);
        showPass = (TextView) findViewById(R.id.show_pass);
    }

    private void setOnClickListener() {
        save.setOnClickListener(this);
        back.setOnClickListener(this);
        oldPwd.setOnEditorActionListener(this);
        newPwd.setOnEditorActionListener(this);
        showPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard for every click, including the visibility toggle.
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            // The same three-way condition is repeated in onEditorAction; a match on TjdycUtil,
            // ShdycUtil or a mid of "66" selects sixSave(), and anything else selects save(). Keep
            // the two copies in step.
            if (TjdycUtil.isTjdycByAppType(this) || ShdycUtil.isShdycByAppType(this) || Common.getMid(this).equals("66")) {
                sixSave();
            } else {
                save();
            }
        } else if (v.getId() == R.id.show_pass) {
            // Passes the current tag, so a tag of "1" shows the text and a tag of "-1" masks it;
            // isShowPass then stores the opposite value.
            isShowPass(v.getTag().toString());
        }
    }

    private void save() {
        // Both values are trimmed before they are checked and sent.
        String old = oldPwd.getText().toString().trim();
        String newpass = newPwd.getText().toString().trim();

        // The old password is checked before the new one; if either check fails, nothing is sent
        // and no dialog appears.
        if (new CheckParams(ModifyPwdActivity.this).isPwd(old, oldPwd)) {
            if (new CheckParams(ModifyPwdActivity.this).isPwd(newpass, newPwd)) {
                dialog = new LoadingDialog();
                // The cancel button dismisses the dialog and finishes the activity without waiting
                // for a reply.
                dialog.progressDialogShowIsCancelable(this, "处理中...", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.progressDialogDismiss();
                        finish();
                    }
                });
                Map<String, String> post = new HashMap<String, String>();
                // Each password is sent twice: through Common.md5shot under "o" and "n", and as
                // typed under "op" and "np".
                post.put("o", Common.md5shot(old));
                post.put("n", Common.md5shot(newpass));
                post.put("op", old);
                post.put("np", newpass);
                // Records the password-reset action with this class's local name before the
                // request.
                Common.uploadBehavior(getApplicationContext(), UserActionEnum.UserResetPassword, getLocalClassName());

                WebAPI.getInstance(ModifyPwdActivity.this)
                        .requestPost(Constant.PWD_MODIFY, post, new Listener<String>() {
                                    @Override
                                    public void onResponse(String arg0) {
                                        try {
                                            // Closing the dialog before parsing keeps it from
                                            // staying on screen if the body is not JSON.
                                            dialog.progressDialogClose();
                                            JSONObject json = new JSONObject(arg0);
                                            // On success the activity just finishes and returns no
                                            // result to the caller.
                                            int res = CheckCallback.checkHttpResult(ModifyPwdActivity.this, json);
                                            if (res == 1) {
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            // A reply that cannot be parsed is only printed, and
                                            // the screen stays open.
                                            e.printStackTrace();
                                        }
                                    }
                                }, new ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError arg0) {
                                        Common.println("error:" + arg0.getMessage());
                                        dialog.progressDialogClose();
                                        // A network failure closes the dialog and shows a short
                                        // retry toast, leaving both fields as entered.
                                        Toast.makeText(ModifyPwdActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
            }
        }
    }

    private void sixSave() {
        String old = oldPwd.getText().toString().trim();
        String newpass = newPwd.getText().toString().trim();

        // Only the new password goes through isPwd, with the extra argument 6; the old password is
        // not checked here and is sent as typed.
        if (new CheckParams(ModifyPwdActivity.this).isPwd(newpass, newPwd, 6)) {
            dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(this, "处理中...", new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.progressDialogDismiss();
                    finish();
                }
            });
            Map<String, String> post = new HashMap<String, String>();
            // Uses the same four keys and endpoint as save(), so the server receives the same
            // shape of request from either path.
            post.put("o", Common.md5shot(old));
            post.put("n", Common.md5shot(newpass));
            post.put("op", old);
            post.put("np", newpass);
            Common.uploadBehavior(getApplicationContext(), UserActionEnum.UserResetPassword, getLocalClassName());

            WebAPI.getInstance(ModifyPwdActivity.this)
                    .requestPost(Constant.PWD_MODIFY, post, new Listener<String>() {
                                @Override
                                public void onResponse(String arg0) {
                                    try {
                                        dialog.progressDialogClose();
                                        JSONObject json = new JSONObject(arg0);
                                        int res = CheckCallback.checkHttpResult(ModifyPwdActivity.this, json);
                                        if (res == 1) {
                                            // As in save(), success simply closes the screen.
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    Common.println("error:" + arg0.getMessage());
                                    dialog.progressDialogClose();
                                    Toast.makeText(ModifyPwdActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
        }
    }

    /**
     * Toggles both fields between visible and masked text. Example: with tag "1", the fields
     * switch to HideReturnsTransformationMethod, the tag becomes "-1" and the selected icon is
     * shown; passing "-1" next takes the else branch, masks the fields, restores tag "1" and shows
     * the unselected icon. Any value other than "1" masks.
     */
    public void isShowPass(String res) {
        if (res.equals("1")) {
            showPass.setTag("-1");
            oldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Moves the cursor back to the end of each field after the transformation change, so
            // the user can keep typing at the end of the text.
            oldPwd.setSelection(oldPwd.getText().length());
            newPwd.setSelection(newPwd.getText().length());
            Drawable drawable = getResources().getDrawable(R.drawable.btn_selected);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first; without them the icon would not appear at its natural size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            showPass.setCompoundDrawables(drawable, null, null, null);
        } else {
            showPass.setTag("1");
            oldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            oldPwd.setSelection(oldPwd.getText().length());
            newPwd.setSelection(newPwd.getText().length());
            Drawable drawable = getResources().getDrawable(R.drawable.btn_unselected);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            showPass.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                // The next action sends a down-key code, used to move from one password field to
                // the next.
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(this);

                // Done chooses between sixSave() and save() with the same condition as the save
                // button in onClick.
                if (TjdycUtil.isTjdycByAppType(this) || ShdycUtil.isShdycByAppType(this) || Common.getMid(this).equals("66")) {
                    sixSave();
                } else {
                    save();
                }
                break;
            default:
                break;
        }
        // Always returns true, so every editor action is treated as handled.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard for touches that no view consumed, then runs the default handling.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }

}
