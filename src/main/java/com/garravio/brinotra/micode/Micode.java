/*
 * Sends a bitmap through a native recognizer and posts the result to a server. enginePoster shows
 * a loading dialog, passes the bitmap to the native codeAccess, uploads any bytes it returns with
 * getInputStreamByPost, and reads the reply as a string. Dialog and toast work is posted to the UI
 * thread through runOnUiThread, and the method itself blocks on network I/O, so it must be called
 * off the main thread. The static block loads the native library when the class loads and only
 * logs if the library is missing, in which case calling codeAccess then throws.
 */
package com.garravio.brinotra.micode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Micode {

    static {
        try {
            System.loadLibrary("engineAccess");
        } catch (UnsatisfiedLinkError ule) {
            Log.e("JNI", "WARNING: Could not load libengineAccess.so");
        }
    }

    /**
     * Assigned on the UI thread by the first posted runnable and closed by later ones; posts run
     * in order, so the show always runs before any close.
     */
    private LoadingDialog dialog;

    public String enginePoster(final Activity context, Bitmap bmpsrc) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new LoadingDialog();
                dialog.progressDialogShow(context, "正在识别...");
            }
        });
        // Stays empty when the recognizer returns no bytes or the upload fails.
        String strResult = "";
        byte[] recResult = codeAccess(bmpsrc);
        Common.println("enginePoster");
        if (recResult != null) {
            try {
                InputStream is = getInputStreamByPost(Constant.WFJ_POSTER, recResult);
                StringBuffer b = new StringBuffer();
                int ch = 0;
                /*
                 * 读服务器返回的数据
                 */
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.progressDialogClose();
                    }
                });
                strResult = b.toString();
                // A reply of exactly "0" is still returned, but the user is first told to aim at
                // the poster.
                if (strResult.equals("0")) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "请对准海报进行识别。", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                Common.println("strResult == " + strResult);
                return strResult;
            } catch (Exception e) {
                e.printStackTrace();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "网络不给力，请重试。", Toast.LENGTH_SHORT).show();
                        dialog.progressDialogClose();
                    }
                });

            }
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.progressDialogClose();
                }
            });
        }
        return strResult;
    }

    /**
     * Implemented in the loaded native library; a null return skips the upload and only closes the
     * dialog.
     */
    public static native byte[] codeAccess(Bitmap bmp);

    /* 上传文件至Server的方法 */
    public static InputStream getInputStreamByPost(String urlPath,
                                                   byte[] recResult) throws Exception {
        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);// 允许输出
        conn.setDoInput(true);
        conn.setRequestMethod("POST"); // Post方式
        conn.setUseCaches(false); // 不使用Cache
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(6000);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
        /*
         * 这里才是真正的向服务器写文件
         */
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.write(recResult);
        dos.flush();
        dos.close();
        Common.println("code == " + conn.getResponseCode());
        Common.println("code == " + conn.getResponseMessage());
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }
}
