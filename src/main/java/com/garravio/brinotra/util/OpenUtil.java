/*
 * Turns a scanned or shared link into a screen launch. checkResult splits the link's query into
 * key/value pairs with resolveResult, parses "t", "id", "sid" and "mid" into instance fields,
 * saves the mid through MallData and then calls start, which chooses the activity from the type
 * field. Types 2, 3 and 11 are launched only for a logged-in user. A LoginBroadcastReceiver can
 * call start again later with the stored fields, and start unregisters it when one is held.
 */
package com.garravio.brinotra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.movie.MovieDetailsActivityV3;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.shop.ShopDetailsActivityV4;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.MallVipGiftExchangeDetailsActivityV2;

import java.util.HashMap;

/**
 * 打开<Uri>
 */
public class OpenUtil {
    /**
     * Filled by checkResult and read by start; a key missing from the link leaves the value from
     * an earlier call on this instance, or 0.
     */
    private int mid, type, id, sid;
    private LoginBroadcastReceiver mBroadcastReceiver;
    private Context context;

    public OpenUtil(Context context) {
        this.context = context;
    }

    class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-runs start with the fields from the last checkResult, so it needs checkResult to
            // have run first.
            start();
        }
    }

    private void registerLoginBroadcastReceiver() {
        mBroadcastReceiver = new LoginBroadcastReceiver();
        Receiver receiver = new Receiver();
        receiver.registerBoradcastReceiver(context, mBroadcastReceiver);
    }

    /**
     * 功能 对扫描分享出来的结果进行解析
     */
    public void checkResult(String result) {
        // Nothing happens unless both "t" and "mid" are present; a non-numeric value also stops
        // the jump.
        HashMap<String, String> aParsing = resolveResult(result);
        try {
        if (!TextUtils.isEmpty(aParsing.get("t"))) {
            type = Integer.parseInt(aParsing.get("t"));
            if (!TextUtils.isEmpty(aParsing.get("id"))) {
                id = Integer.parseInt(aParsing.get("id"));
            }
            if (!TextUtils.isEmpty(aParsing.get("sid"))) {
                sid = Integer.parseInt(aParsing.get("sid"));
            }
            if (!TextUtils.isEmpty(aParsing.get("mid"))) {
                mid = Integer.parseInt(aParsing.get("mid"));
                // mid is parsed before it is saved, so a non-numeric mid throws first and MallData
                // keeps its previous value.
                MallData.setMid(context, aParsing.get("mid"));

                switch (type) {
                    case 2:
                    case 3:
                    case 11:
                        // Without a login these types open nothing. Example: "t=2&mid=3" from a
                        // logged-out user sets the fields and the stored mid, but no screen opens.
                        if (UserUtil.isLogin(context)) {
                            start();
                        }
                        break;

                    default:
                        start();
                        break;
                }

            }

        }
        } catch (NumberFormatException e) {
            return;
        }

    }

    /**
     * 功能 跳转到指定activity
     */
    private void start() {
        Intent intent = null;
        Common.println("type::::::::::::::::::::::::::::::::"+type);
        // Types 1 and 9 both open MainActivity, and 2 and 3 open the same card screen with mid.
        // Type 7 passes both id and sid, and any other type leaves intent null, so nothing is
        // launched.
        switch (type) {
            case 1:
                intent = new Intent(context, MainActivity.class);
                break;
            case 2:
                intent = new Intent(context, MallVipCardMainActivity.class);
                intent.putExtra("mid", mid);
                break;
            case 3:
                intent = new Intent(context, MallVipCardMainActivity.class);
                intent.putExtra("mid", mid);
                break;
            case 4:
                intent = new Intent(context, ShopDetailsActivityV4.class);
                intent.putExtra("sid", id);
                break;
            case 5:
                if (ReleaseConfig.isOldActivity(context)) {
                    intent = new Intent(context, ActivitiesDetailsActivityV3.class);
                } else {
                    intent = new Intent(context, ActivitiesDetailsActivityV4.class);
                }

                intent.putExtra("pid", id);
                break;
            case 6:
                if (ReleaseConfig.isOldPreferential(context)) {
                    intent = new Intent(context, PreferentialDetailsActivityV2.class);
                } else {
                    intent = new Intent(context, PreferentialDetailsActivityV3.class);
                }

                intent.putExtra("pid", id);
                break;
            case 7:
                intent = new Intent(context, MovieDetailsActivityV3.class);
                intent.putExtra("fid", id);
                intent.putExtra("sid", sid);
                break;
            case 8:
                intent = new Intent(context, DetailsActivity_v2.class);
                intent.putExtra("gid", id);
                break;
            case 9:
                intent = new Intent(context, MainActivity.class);
                break;
            case 10:
                intent = new Intent(context, SaleDetailsActivityV3.class);
                intent.putExtra("pid", id);
                break;
            case 11:
                intent = new Intent(context, MallVipGiftExchangeDetailsActivityV2.class);
                intent.putExtra("pid", id);
                break;
            default:
                break;
        }

        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP
            // brings an existing instance of the target forward and closes the screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }

        // Runs whether or not a screen was launched.
        if (mBroadcastReceiver != null) {
            Receiver receiver = new Receiver();
            receiver.unRegisterBoradcastReceiver(context, mBroadcastReceiver);
        }
    }

    /**
     * 功能 将扫描分享出来的结果进行解析
     */
    private HashMap<String, String> resolveResult(String result) {
        HashMap<String, String> aParsing = new HashMap<String, String>();
        if (result.indexOf("api.shopapp.example/open?") != -1) {
            // The limit -1 keeps trailing empty parts, and develop[1] is the text after the first
            // "open?". Example: "...open?t=5&id=12&mid=3" gives the map t=5, id=12, mid=3.
            String[] develop = result.split("open\\?", -1);
            String app = develop[1];
            String[] appLicaiont = app.split("&");
            for (int i = 0; i < appLicaiont.length; i++) {
                // A piece is kept only if splitting on "=" gives exactly two parts, so "t=" and
                // "a=b=c" are dropped. A repeated key keeps its last value.
                if (appLicaiont[i].split("=").length == 2) {
                    String key = appLicaiont[i].split("=")[0];
                    String value = appLicaiont[i].split("=")[1];
                    aParsing.put(key, value);

                }
            }
        }
        // A string without the marker yields an empty map, so checkResult does nothing.
        return aParsing;

    }

}
