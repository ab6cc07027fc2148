/*
 * Checks for a stored user token and, when there is none, opens a login screen for a result,
 * picking the screen from the stored mall setting. isLogin reads the token; on null or empty it
 * reads the setting's "lt" array, where a single element equal to 2 selects the code login and
 * every other case falls back to the password login. Both launches cast the context to Activity
 * and use request code 1000, so callers must pass an Activity and handle that code.
 */
package com.garravio.brinotra.util.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.CodeLoginActivity;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.user.LoginActivityV3;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserUtil {

    /**
     * ReleaseConfig's old-login flag picks LoginActivity; otherwise LoginActivityV3 is started.
     */
    private static void startPassLogin(Context context) {
        Intent intent;
        if (ReleaseConfig.isOldLogin(context)){
            intent = new Intent(context, LoginActivity.class);
        }else {
            intent = new Intent(context, LoginActivityV3.class);
        }
        ((Activity)context).startActivityForResult(intent, 1000);
    }

    private static void startCodeLogin(Context context) {
        Intent intent = new Intent(context, CodeLoginActivity.class);
        ((Activity)context).startActivityForResult(intent, 1000);
    }

    /**
     * Returns true only for a non-empty token; otherwise it starts a login screen as a side effect
     * and returns false at once, before login finishes.
     */
    public static boolean isLogin(Context context) {
        String userToken = UserData.getUserToken(context);
        boolean result  = true;
        Common.println("userToken:" + userToken);
        if ((userToken == null) || ("".equals(userToken))){
            JSONObject jsonObject = new MallSettingDB(context).getMallSetting();
            if (jsonObject == null){
                startPassLogin(context);
            }else {
                JSONArray jsonArray = jsonObject.optJSONArray("lt");
                // A missing array or one whose length is not exactly one, e.g. [1,2], gets the
                // default password login.
                if ((jsonArray==null) || (jsonArray.length()!=1)){
                    startPassLogin(context);
                }else {
                    // optInt gives 0 for a non-numeric element, which falls to the password
                    // branch.
                    if (jsonArray.optInt(0) == 1){
                        startPassLogin(context);
                    }else if (jsonArray.optInt(0) == 2){
                        startCodeLogin(context);
                    }else {
                        startPassLogin(context);
                    }
                }
            }
            result = false;
        }
        return result;
    }

}
