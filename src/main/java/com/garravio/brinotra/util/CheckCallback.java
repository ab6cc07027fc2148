/*
 * Turns the integer result code "m" in a server JSON reply into a return value for the caller and
 * into user feedback. checkHttpResult sorts codes into client network failures, success, a dialog
 * case and everything else, and hands the toast cases to Toast. Toast gets its text from
 * getMessage, which looks up a fixed message for each known code. getMessage also logs the user
 * out for account and authorisation failures. A non-empty "_e" field in the reply replaces the
 * looked-up text. The class keeps no state, so calls can come in any order.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;

import org.json.JSONObject;

/**
 * All members are static and the class holds no fields, so it is used without creating an
 * instance.
 */
public class CheckCallback {

    /**
     * Returns -1 for any of the network codes -1, -2 and -3, and 1 for success. Every other code
     * comes back unchanged, so callers can branch on the server's own number.
     */
    public static int checkHttpResult(Context context,JSONObject result){
        // optInt gives 0 when "m" is missing or not numeric. That 0 falls to the default branch,
        // where getMessage returns null unless "_e" is set, so nothing is shown and 0 is returned.
        int m=result.optInt("m");
        // Starting from m lets the default and 100000 branches return the raw code without setting
        // it again.
        int resultCode=m;
        switch(m){
            // Only these three network codes are folded into -1. The codes -4 and -5, which
            // getMessage also knows, fall to default and are returned as -4 and -5 after their
            // toast.
            case -1:
            case -2:
            case -3:
                Toast(context,result);
                resultCode=-1;
                break;
            case 100000:
                // Code 100000 shows a dialog with the server's "msg" text instead of a toast.
                // getMessage is never called on this path, so neither the "_e" override nor any
                // logout applies, and 100000 is returned.
                LoadingDialog load=new LoadingDialog();
                load.alertDialog(context, "",result.optString("msg"), "确定");
                break;
            // Success shows no message at all.
            case 1:
                resultCode=1;
                break;
            // Handles every business code, for example 1204: a toast appears, getMessage logs the
            // user out, and 1204 goes back to the caller. A code that is neither listed in
            // getMessage nor carries "_e" returns silently.
            default:
                Toast(context,result);
                break;
        }
        return resultCode;
    }

    /**
     * Shows a short toast only when getMessage produces text. The lookup can also log the user
     * out, so calling this has more effects than the display.
     */
    public static void Toast(Context context,JSONObject result){
        String msg=getMessage(context,result);
        // Codes without a mapped message and without "_e" give null, and the guard skips the toast
        // for them.
        if(msg!=null){
            Toast.makeText(context,getMessage(context,result),Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Maps the reply's "m" code through the switch to a fixed message. For the account codes 1115
     * to 1117 and the authorisation codes 1202 to 1205, it also calls UserData.exitLogin before
     * returning. Codes not listed leave the result null.
     */
    public static String getMessage(Context context,JSONObject result){
        int m=result.optInt("m");
        // Stays null for any code the switch does not match, which is what lets Toast skip the
        // display.
        String mString=null;
        switch(m){
            // The codes -4, -5 and -2 share one network-error text, while -3 and -1 each have
            // their own.
            case -4:
                mString="网络异常,请刷新重试";
                break;
            case -5:
                mString="网络异常,请刷新重试";
                break;
            case -2:
                mString="网络异常,请刷新重试";
                break;
            case -3:
                mString="链接超时,请刷新重试";
                break;
            case -1:
                mString="应用未检测到网络";
                break;
            case 1101:
                mString="手机号不能为空";
                break;
            case 1102:
                mString="猫酷号不能为空";
                break;
            case 1103:
                mString="存在有相同的手机号";
                break;
            case 1104:
                mString="昵称不能为空";
                break;
            case 1105:
                mString="存在有相同的昵称";
                break;
            case 1106:
                mString="系统错误,注册用户失败";
                break;
            case 1107:
                mString="请输入正确的手机号码";
                break;
            case 1108:
                mString="验证码发送失败,请重试";
                break;
            case 1109:
                mString="验证码不能为空";
                break;
            case 1110:
                mString="验证码已过有效期,请重获取验证码";
                break;
            case 1111:
                mString="验证码已过有效期或者手机号与验证码不匹配,请重获取验证码";
                break;
            case 1112:
                mString="从SNS获取数据失败,请重试";
                break;
            case 1113:
                mString="您的微博已绑定其他账号";
                break;
            case 1114:
                mString="登录的用户名和密码错误,请重试";
                break;
            case 1115:
                mString="账号已被禁用";
                // A disabled account ends the local login here, as the invalid-id and
                // user-not-found cases below also do.
                UserData.exitLogin(context);
                break;
            case 1117:
                mString="无效的猫酷号";
                UserData.exitLogin(context);
                break;
            case 1116:
                mString="找不到该用户";
                UserData.exitLogin(context);
                break;
            case 1118:
                mString="密码不能为空";
                break;
            case 1119:
                mString="请输入手机号/猫酷号/昵称中某一项";
                break;
            case 1120:
                mString="请输入原密码";
                break;
            case 1121:
                mString="请输入新密码";
                break;
            case 1122:
                mString="您输入的密码与账户密码不一致，请重试";
                break;
            case 1123:
                mString="手机号不存在数据库中";
                break;
            case 1124:
                mString="密码超过了长度限制，应该为6-20位之间";
                break;
            case 1125:
                mString="昵称为数字，字母，下划线和中文，长度为2-20位";
                break;
            case 1126:
                mString="该账号未绑此微博";
                break;
            case 1127:
                mString="该账户不存在";
                break;
            // Code 1201 only yields text here. This method triggers no navigation and no logout
            // for it.
            case 1201:
                mString="跳转到注册页面";
                break;
            case 1202:
                mString="授权过期或者不存在，请重新登录";
                // All four authorisation failures from 1202 to 1205 end the local login. The
                // logout happens while the text is being looked up, whichever caller asked for it.
                UserData.exitLogin(context);
                break;
            case 1203:
                mString="用户授权时间已过期";
                UserData.exitLogin(context);
                break;
            case 1204:
                mString="您的账号已在其他设备上登录，请重新登录";
                UserData.exitLogin(context);
                break;
            case 1205:
                mString="未找到授权信息，跳转到登录页面，重新登录";
                UserData.exitLogin(context);
                break;
            case 2101:
                mString="商场不存在";
                break;
            case 2102:
                mString="商场被冻结";
                break;
            case 2103:
                mString="商场不支持开通会员卡";
                break;
            case 3101:
                mString="商户不存在";
                break;
            case 3102:
                mString="商家已被冻结";
                break;
            case 4101:
                mString="优惠不存在";
                break;
            case 4102:
                mString="优惠非正常状态";
                break;
            case 4103:
                mString="优惠已过期";
                break;
            case 4104:
                mString="优惠参加人数已满";
                break;
            case 4105:
                mString="参数错误";
                break;
            case 4106:
                mString="已参与过该优惠活动";
                break;
            case 4107:
                mString="优惠券未使用不得重复领取";
                break;
            case 4108:
                mString="内部错误，参与优惠活动失败";
                break;
            case 5101:
                mString="评论不得少于5个字";
                break;
            case 5103:
                mString="获取评论列表失败";
                break;
            case 5102:
                mString="评论失败";
                break;
            case 5104:
                mString="酷评分数必须介于0和10之间";
                break;
            case 6101:
                mString="订餐时间应大于当前时间";
                break;
            case 6102:
                mString="订单不存在";
                break;
            case 6103:
                mString="此订单已过期";
                break;
            case 6104:
                mString="该订单无法进行此操作";
                break;
            case 6105:
                mString="未找到座位信息";
                break;
            case 6106:
                mString="未找到对应的座位信息";
                break;
            case 6107:
                mString="已订数量信息错误";
                break;
            case 6108:
                mString="请选择包厢类型";
                break;
            case 8101:
                mString="申请会员卡失败";
                break;
            case 8102:
                mString="获取我的卡包失败";
                break;
            case 8103:
                mString="该商户未开卡";
                break;
            case 8104:
                mString="不存在该会员卡";
                break;
            case 8105:
                mString="该会员卡已被删除";
                break;
            case 8106:
                mString="该会员卡已被冻结";
                break;
            case 8107:
                mString="无权删除该会员卡";
                break;
            case 8108:
                mString="已领取本商户会员卡";
                break;
            case 10101:
                mString="电影院暂无排片计划";
                break;
            case 10102:
                mString="未找到该电影";
                break;
            case 10103:
                mString="商场没有电影院";
                break;
            case 13101:
                mString="领号失败";
                break;
            case 13102:
                mString="相同餐厅同一时段间最多领号数超出";
                break;
            case 13103:
                mString="不同餐厅同一时间段最多有效领号数超出";
                break;
            case 13104:
                mString="未找到对应的号";
                break;
            case 13105:
                mString="只有当已过号时，才能重新领号";
                break;
            case 13106:
                mString="商家服务器无法访问";
                break;
            case 13107:
                mString="商家服务器无法访问";
                break;
            // Codes 13106 and 13107 share the same merchant-server text, as 14102 and 14112 do
            // further down.
            case 13108:
                mString="所取消的票不存在";
                break;
            case 13109:
                mString="已在此商家存在正在排队的票号";
                break;
            case 13110:
                mString="所排队商家不存在";
                break;
            case 13111:
                mString="当前非就餐排队时间";
                break;
            case 13114:
                mString="已叫到此号";
                break;
            case 17101:
                mString="数据错误";
                break;
            case 17103:
                mString="已积过分";
                break;
            case 17104:
                mString="商场未设置积分规则";
                break;
            case 17105:
                mString="积分历史添加失败";
                break;
            case 20102:
                mString="菜单不存在";
                break;
            case 21101:
                mString="你离商场太远了，不能签到";
                break;
            case 21102:
                mString="你刚签过到了，过会儿再来吧";
                break;
            case 21103:
                mString="签到失败，请稍后重试";
                break;
            case 14101:
                mString="已开通过商场会员卡";
                break;
            case 14102:
                mString="开通商场会员卡失败";
                break;
            case 14103:
                mString="未开通商场会员卡";
                break;
            case 14104:
                mString="商场会员卡被冻结";
                break;
            case 14105:
                mString="商场未设置会员等级数据";
                break;
            case 14106:
                mString="商场不支持会员卡绑定";
                break;
            case 14107:
                mString="会员卡已失效,请联系开通商场";
                break;
            case 14108:
                mString="请先开通会员卡或绑定实体卡";
                break;
            case 14109:
                mString="会员卡绑定失败";
                break;
            case 14110:
                mString="商场不支持开卡功能";
                break;
            case 14111:
                mString="更新会员卡资料失败";
                break;
            case 14112:
                mString="开通商场会员卡失败";
                break;
            case 14301:
                mString="姓名不能为空";
                break;
            case 14302:
                mString="手机号不能为空";
                break;
            case 14303:
                mString="身份证号不能为空";
                break;
            case 14304:
                mString="姓名与会员卡卡号不匹配";
                break;
            case 14305:
                mString="手机号与会员卡卡号不匹配";
                break;
            case 14306:
                mString="证件号与会员卡卡号不匹配";
                break;
            case 14307:
                mString="已经用这个手机号注册过";
                break;
            case 14308:
                mString="已经用这个证件号注册过";
                break;
            case 14309:
                mString="证件号过长，请重新输入";
                break;
        }

        // a server-supplied "_e" message overrides the local text
        if(!TextUtils.isEmpty(result.optString("_e"))){
          mString=result.optString("_e");
        }
        // The final text, after any override, goes to Common.println. A null message prints as
        // "_e:null" through string concatenation.
        Common.println("_e:"+mString);
        // Any exitLogin call has already run by this point, so an "_e" override changes only the
        // wording, not the logout.
        return mString;
    }
}
