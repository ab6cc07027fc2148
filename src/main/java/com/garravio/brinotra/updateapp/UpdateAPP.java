/*
 * Checks the server for a newer build and installs it. checkIsNew posts to the update endpoint.
 * When the answer reports a higher version code, it keeps the download link and notes in fields.
 * updateApp reads those fields, so it offers nothing until a check has found an update. Accepting
 * shows a progress dialog and runs DownFile on a worker thread, which reports back through the
 * main-thread handler. The handler moves the bar, and when the download completes it closes the
 * dialog and opens the installer on the same file path.
 */
package com.garravio.brinotra.updateapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the server's newest version of the app against this one's, and downloads the newer one
 * (DownFile, on a thread of its own, with a progress dialog) and hands it to the installer.
 */
public class UpdateAPP {

	public interface IsUpdateAppListener {
		void isOnUpdate(boolean isUpdate);
	}

	private final Context context;
	private String downUrl = "";
	private String note = "";
	private DownFile downFile;
	private ProgressDialog progressDialog;

	/** Messages of DownFile: progress every second, the file complete, a timed-out connection. */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.UPDATE_PROGRESS) {
				// The length guard avoids dividing by zero before the size is known. Multiplying
				// by 100 before dividing keeps whole percents: 512 of 2048 gives 512*100/2048 =
				// 25.
				if (progressDialog != null && downFile.getLength() > 0) {
					progressDialog.setProgress((int) (downFile.getDownSize() * 100 / downFile.getLength()));
				}
			} else if (msg.what == Constant.INSTALL_APK) {
				// closeProgress also sets progressDialog to null, so any progress message that
				// arrives afterwards is ignored by the check above.
				closeProgress();
				install();
			} else if (msg.what == Constant.IS_CONN) {
				closeProgress();
				Toast.makeText(context, "网络连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public UpdateAPP(Context context) {
		this.context = context;
	}

	/**
	 * Asks the server for the newest version and tells the listener whether it is newer than this
	 * app's. With isShowToast the user is also told when the app is up to date.
	 */
	public void checkIsNew(final boolean isShowToast, final IsUpdateAppListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(Constant.UPDATE_APP, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Both conditions must hold: m equal to 1 and a server v strictly greater than
					// the local code. A missing field reads as 0, giving no update. A local code
					// that fails to parse counts as 0, so any positive v is then newer.
					boolean isUpdate = json.optInt("m") == 1 && json.optInt("v") > versionCode();
					if (isUpdate) {
						downUrl = json.optString("u");
						note = json.optString("d");
					} else if (isShowToast) {
						Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
					// The listener hears both outcomes, but it is not called when the response
					// fails to parse or the request itself fails.
					listener.isOnUpdate(isUpdate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:" + error.getMessage());
			}
		});
	}

	/**
	 * Offers the newer version found by checkIsNew and downloads it when the user agrees. A forced
	 * update closes the screen when the user declines.
	 */
	public void updateApp(final boolean isForce) {
		// downUrl is set only by a check that found an update, so calling this first, or after a
		// check with no update, shows nothing.
		if (TextUtils.isEmpty(downUrl)) {
			return;
		}
		new LoadingDialog().alertDialogCallback(context, "发现新版本", note, "立即更新", isForce ? "退出" : "以后再说",
				new LoadingDialog.CallbackListener() {
					@Override
					public void callback(int position) {
						// Position 1 starts the download. Any other answer closes the screen only
						// when the update is forced and the context is an Activity.
						if (position == 1) {
							download();
						} else if (isForce && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				});
	}

	private void download() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本");
		progressDialog.setMax(100);
		// Not cancelable, so the user cannot dismiss the dialog while the download thread keeps
		// running.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// install opens the file at this same apkFile path, so the two must name the same file.
		downFile = new DownFile(handler, downUrl, apkFile().getAbsolutePath(), null, context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// down runs off the main thread and reports only through the handler's messages.
				downFile.down();
			}
		}).start();
	}

	private void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private File apkFile() {
		// getExternalFilesDir can return null when external storage is unavailable, in which case
		// the internal files directory is used instead.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		return new File(dir != null ? dir : context.getFilesDir(), "brinotra.apk");
	}

	private int versionCode() {
		try {
			return Integer.parseInt(SystemInfoUtil.getVersionCode(context));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
