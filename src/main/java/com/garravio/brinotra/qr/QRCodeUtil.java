/*
 * Classifies and acts on scanned text. checkOther tries URL, then phone number, then e-mail. Each
 * is* test also performs its action when it matches, so the first match wins and later tests are
 * skipped. Text matching none of them is shown in an alert. resolveResult turns a "/qr" string's
 * query into a key/value map and saves its mid through MallData. openWeb casts the context to
 * Activity, so this class needs an Activity context.
 */
package com.garravio.brinotra.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.webview.NewWebViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描二维码后的各种情况
 * <p>
 * url网站，电话，邮箱
 *
 */
public class QRCodeUtil {

    private Context context;


    public QRCodeUtil(Context context) {
        this.context = context;

    }

    /**
     * 检查其它二维码
     */
    public void checkOther(final String result) {
        //判断扫描到的是否是网址
        if (!isUrl(result)) {
            //判断是否是电话号码
            if (!isPhoneNumber(result)) {
                //判断是否是email
                if (!isEMail(result)) {
                    //弹框显示扫描结果
                    search(result);
                }
            }
        }
    }


    /**
     * 以字符串为key存放全部字段到HashMap中
     */
    public HashMap<String, String> resolveResult(String result) {
        HashMap<String, String> hMap = new HashMap<>();
        //判断扫描到的是否是商城二维码
        if (result.contains("/qr")) {
            // Without a "?", indexOf returns -1 and begin + 1 is 0, so the whole string is parsed
            // as the query.
            int begin = result.indexOf("?");
            String str = result.substring(begin + 1, result.length());
            Common.println(":::" + str.indexOf("?") + "str:" + str);
            String[] s1 = str.split("&");
            for (int i = 0; i < s1.length; i++) {
                // Segments with no "=" are skipped. For "a&b=1", only b is kept.
                if (s1[i].indexOf("=") < 0) {
                    continue;
                }
                // The split is at the first "=", so "d=x=y" gives key "d" and value "x=y".
                // Repeated keys keep the last value, and values are not URL-decoded.
                String key = s1[i].substring(0, s1[i].indexOf("="));
                String value = s1[i].substring(s1[i].indexOf("=") + 1, s1[i].length());
                hMap.put(key, value);
                Common.println("key:" + key + ":value:" + value);
            }
            String mid = hMap.get("mid");
            // A side effect: every resolved "/qr" string with a mid updates the stored mid.
            if (!TextUtils.isEmpty(mid)) {
                MallData.setMid(context, mid);
            }

        } else {
            // A non-"/qr" string triggers checkOther's actions and returns an empty map.
            checkOther(result);
        }

        return hMap;
    }

    /**
     * 检查二维码是否是url
     */
    public boolean isUrl(String result) {
        boolean flag = false;
        try {
            new URL(result);
            openWeb(result);
            flag = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.out.println("网址有误");
        }
        return flag;
    }

    /**
     * 检查是否是电话号码
     */
    public boolean isPhoneNumber(String result) {
        boolean flag = false;
        // Matches eleven digits whose first three are 13x, 15x other than 154, or 180 or 185–189.
        // The anchors make find behave as a whole-string match.
        String regexPhone = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(regexPhone);
        Matcher m = p.matcher(result);
        if (m.find()) {
            Intent intent = new Intent(
                    "android.intent.action.CALL", Uri.parse("tel:" + result));
            // This dials directly with ACTION_CALL rather than opening the dialer.
            context.startActivity(intent);
            flag = true;
        } else {
            System.out.println("电话号码有误");
        }
        return flag;
    }

    /**
     * 检查是否是email
     */
    public boolean isEMail(String result) {
        boolean flag = false;
        // matches requires the whole string to fit the pattern, so text around an address makes
        // the test fail.
        String regex = "\\w+@(\\w+.)+[a-z]{2,3}";// 正则表达式用于判断
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(result);
        m.matches();
        if (m.matches()) {
            Intent email = new Intent(android.content.Intent.ACTION_SEND);
            // 设置邮件格式
            email.setType("plain/text");
            // 设置邮件默认地址
            String[] emailReceiver = new String[]{result};
            // The scanned address is also used as the subject and the body.
            email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);
            // 设置邮件默认标题
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, result);
            // 设置要默认发送的内容
            email.putExtra(android.content.Intent.EXTRA_TEXT, result);
            // 调用系统的邮件系统
            context.startActivity(Intent.createChooser(email, "发送邮件..."));
            flag = true;
        } else {
            System.out.println("邮箱有误");
        }
        return flag;
    }

    /**
     * 弹框显示扫描结果
     */
    public void search(final String result) {
        // The raw scanned text is shown as the alert message with a single confirm button.
        LoadingDialog dialog = new LoadingDialog();
        dialog.alertDialog(context, result, "确定");
    }

    public void openWeb(String url) {
        // A non-Activity context fails this cast with ClassCastException.
        Intent intent = new Intent((Activity) context, NewWebViewActivity.class);
        intent.putExtra("url",url);
        ((Activity) context).startActivity(intent);
    }

}
