/*
 * Builds and shows three kinds of dialogs for an Android context: a loading overlay with an
 * animated gif, an alert with up to three clickable texts, and an alert with an edit field. Each
 * group of public overloads fills in defaults and funnels into one private builder
 * (createLoadingDialog, dialog, editDialog). The builder inflates a layout, shows or hides parts
 * depending on whether their strings are empty, and wires click listeners. Results are kept in
 * instance fields, so a later show call replaces the earlier dialog and the close and dismiss
 * methods act only on the newest one. Clicks are reported as small integer codes through
 * CallbackListener or EditCallbackListener.
 */
package com.garravio.brinotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.MyEditText;
import com.ant.liao.GifView;

public class LoadingDialog {

	/**
	 * Holds the most recently created loading dialog; each progressDialogShow call replaces it, so
	 * progressDialogClose, progressDialogDismiss and isShow only see the latest one.
	 */
	private Dialog loadingDialog;

	public void progressDialogShow(Context context) {

		loadingDialog = createLoadingDialog(context, "", false, null, null);

		// This overload casts context to Activity and skips show when that activity is finishing,
		// so it needs an Activity context.
		if (!loadingDialog.isShowing() && !((Activity) context).isFinishing()) {
			loadingDialog.show();
		}

	}

	public void progressDialogShow(Context context, String tip) {

		loadingDialog = createLoadingDialog(context, tip, false, null, null);

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

	}

	public void progressDialogShow(Context context, String tip,
			OnCancelListener cancelListener) {

		loadingDialog = createLoadingDialog(context, tip, false,
				cancelListener, null);

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

	}

	public void progressDialogShowIsCancelable(Context context) {

		loadingDialog = createLoadingDialog(context, "", true, null, null);

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

	}

	public void progressDialogShowIsCancelable(Context context, String tip) {

		loadingDialog = createLoadingDialog(context, tip, true, null, null);

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

	}

	public void progressDialogShowIsCancelable(Context context,
			OnClickListener clickListener) {

		loadingDialog = createLoadingDialog(context, "", true, null,
				clickListener);

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

	}

	public void progressDialogShowIsCancelable(Context context, String tip,
			OnClickListener clickListener) {

		loadingDialog = createLoadingDialog(context, tip, true, null,

		clickListener);

		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

	}

	public void progressDialogClose() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void progressDialogDismiss() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public boolean isShow() {
		return loadingDialog.isShowing();
	}

	/**
	 * Builds the dialog without showing it. It inflates loading_dialog and starts the gif, and it
	 * sets the tip only when it is non-empty, so the layout's own text stays otherwise. The exit
	 * row appears only when a click listener is given.
	 */
	private Dialog createLoadingDialog(Context context, String tip,
			boolean isCancelable, OnCancelListener cancelListener,
			OnClickListener clickListener) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);

		GifView gif = (GifView) v.findViewById(R.id.gif);
		gif.setGifImage(R.drawable.gif_loading);

		FrameLayout layout = (FrameLayout) v.findViewById(R.id.dialog_view);

		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		LinearLayout exit = (LinearLayout) v.findViewById(R.id.exit_lin);

		if (!TextUtils.isEmpty(tip)) {
			tipTextView.setText(tip);
		}
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		if (isCancelable) {
			loadingDialog.setCancelable(false);
		}
		if (cancelListener != null) {
			loadingDialog.setOnCancelListener(cancelListener);
		}
		if (clickListener != null) {
			exit.setVisibility(View.VISIBLE);
			exit.setOnClickListener(clickListener);
		}
		// The dialog_view layout found in the inflated view becomes the content, stretched to
		// match the window in both directions.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;

	}

	// alertEditDialog
	private AlertDialog editDialog;

	public static CallbackListener OnCallbackListener = null;

	/**
	 * 带提示的
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param okStr
	 * @param callback
	 */

	public void alertDialogCallbackByPrompt(Context context, String title,
			String message, String okStr, String tip, CallbackListener callback) {
		// Every alert overload funnels into dialog; passing "" for exitStr hides the second
		// button, and "" for tip hides the underlined prompt row.
		dialog(context, title, message, okStr, "", tip, callback);

	}

	public void alertDialogCallback(Context context, String title,
			String message, String okStr, CallbackListener callback) {
		dialog(context, title, message, okStr, "", "", callback);

	}

	public void alertDialogCallback(Context context, String title,
			String message, String okStr, String exitStr,
			CallbackListener callback) {
		dialog(context, title, message, okStr, exitStr, "", callback);
	}

	public void alertDialog(Context context, String title, String message,
			String okStr) {

		dialog(context, title, message, okStr, "", "", null);

	}

	public void alertDialog(Context context, String title, String message,
			String okStr, String exitStr) {

		dialog(context, title, message, okStr, exitStr, "", null);
	}

	public void alertDialog(Context context, String message, String okStr) {

		dialog(context, "", message, okStr, "", "", null);

	}

	/**
	 * Set in dialog() just before show. The click handlers read this field at click time, so they
	 * dismiss whichever alert was created last, not necessarily the one they belong to.
	 */
	private AlertDialog dialog;

	private void dialog(Context context, String title, String message,
			String okStr, String exitStr, String tip, CallbackListener cb) {

		// Copied to a final local so the anonymous click listeners can capture it.
		final CallbackListener callback = cb;

		View v = LayoutInflater.from(context).inflate(R.layout.dialog, null);

		TextView title_txt = (TextView) v.findViewById(R.id.title);

		TextView msg_txt = (TextView) v.findViewById(R.id.msg);

		TextView ok_txt = (TextView) v.findViewById(R.id.ok);

		TextView exit_txt = (TextView) v.findViewById(R.id.exit);

		TextView prompt = (TextView) v.findViewById(R.id.prompt);

		LinearLayout prompt_lin = (LinearLayout) v
				.findViewById(R.id.prompt_lin);

		View title_lin = v.findViewById(R.id.title_lin);

		// The title row and its text are hidden together when no title is given, so the message
		// sits at the top.
		if (!TextUtils.isEmpty(title)) {
			title_txt.setVisibility(View.VISIBLE);
			title_lin.setVisibility(View.VISIBLE);
			title_txt.setText(title);
		} else {
			title_lin.setVisibility(View.GONE);
			title_txt.setVisibility(View.GONE);

		}

		msg_txt.setText(message);
		ok_txt.setText(okStr);
		exit_txt.setText(exitStr);
		// Callback codes are 1 for the ok text, 2 for the exit text and 3 for the underlined
		// prompt; each click reports its code first and then dismisses the dialog.
		ok_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (callback != null) {
					callback.callback(1);
				}
				dialog.dismiss();
			}
		});
		if (TextUtils.isEmpty(exitStr) == false) {
			exit_txt.setVisibility(View.VISIBLE);
		} else {
			exit_txt.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(tip) == false) {
			prompt_lin.setVisibility(View.VISIBLE);
			// The UnderlineSpan covers 0 to length, so the whole tip is underlined; a 6-character
			// tip gets a span from 0 to 6.
			SpannableString content = new SpannableString(tip);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

			prompt.setText(content);
		} else {
			prompt_lin.setVisibility(View.GONE);
		}
		exit_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (callback != null) {
					callback.callback(2);
				}
				dialog.dismiss();
			}
		});
		prompt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (callback != null) {
					callback.callback(3);
				}
				dialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(v);

		dialog = builder.create();
		dialog.setInverseBackgroundForced(true);
		dialog.setCanceledOnTouchOutside(false);
		// After show, the width from Common.getWidth is written into the window's attributes and
		// pushed back with setAttributes.
		dialog.show();
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		layoutParams.width = Common.getWidth(context);
		dialog.getWindow().setAttributes(layoutParams);
	}

	public static CallbackListener EditOnCallbackListener = null;

	public void alertEditDialogCallback(Context context, String title,
			String message, String okStr, String exitStr, boolean isDismiss,
			EditCallbackListener callback) {

		// Every edit overload funnels into editDialog in the order title, message, editStr, hint,
		// promptStr, okStr, exitStr, isDismiss, isPass. A string parameter an overload does not
		// take is passed as "", and isPass is true only when the caller passes it. Overloads
		// without an isDismiss parameter pass true.
		editDialog(context, title, message, "", "", "", okStr, exitStr,
				isDismiss, false, callback);
	}

	public void alertEditDialogCallback(Context context, String title,
			String message, String hint, String promptStr, String okStr,
			String exitStr, boolean isDismiss, boolean isPass,
			EditCallbackListener callback) {

		editDialog(context, title, message, "", hint, promptStr, okStr,
				exitStr, isDismiss, isPass, callback);
	}

	public void alertEditDialogCallback(Context context, String message,
			String hint, String okStr, EditCallbackListener callback) {

		editDialog(context, "", message, "", hint, "", okStr, "", true, false,
				callback);
	}

	public void alertEditDialogNoMessageCallback(Context context, String title,
			String hint, String okStr, EditCallbackListener callback) {

		editDialog(context, title, "", "", hint, "", okStr, "", true, false,
				callback);
	}

	/**
	 * 不显示标题 喝一般对话框内容一样的位置
	 * 
	 * @param context
	 * @param msg
	 * @param hint
	 * @param okStr
	 * @param callback
	 */

	public void alertEditDialogDoNotShowTitleCallback(Context context,
			String msg, String hint, String okStr, EditCallbackListener callback) {

		editDialog(context, "", msg, "", hint, "", okStr, "", true, false,
				callback);
	}

	/**
	 * 不显示标题 喝一般对话框内容一样的位置
	 * 
	 * @param context
	 * @param msg
	 * @param hint
	 * @param okStr
	 * @param callback
	 */

	public void alertEditDialogDoNotShowTitleCallback(Context context,
			String msg, String hint, String okStr, String exitStr,
			EditCallbackListener callback) {

		editDialog(context, "", msg, "", hint, "", okStr, exitStr, true, false,
				callback);
	}

	/**
	 * 不显示标题 喝一般对话框内容一样的位置
	 * 
	 * @param context
	 * @param msg
	 * @param hint
	 * @param okStr
	 * @param callback
	 */

	public void alertEditDialogDoNotShowTitleCallback(Context context,
			String msg, String hint, String okStr, String exitStr,
			boolean isDismiss, EditCallbackListener callback) {

		editDialog(context, "", msg, "", hint, "", okStr, exitStr, isDismiss,
				false, callback);
	}

	/**
	 * 不显示标题 喝一般对话框内容一样的位置
	 * 
	 * @param context
	 * @param msg
	 * @param editStr
	 * @param okStr
	 * @param callback
	 */
	public void alertEditDialogDoNotShowTitleCallback(Context context,
			String msg, String editStr, String okStr, boolean isDismiss,
			EditCallbackListener callback) {

		// Here the third string is the edit field's initial text, not its hint, and no exit button
		// is shown.
		editDialog(context, "", msg, editStr, "", "", okStr, "", isDismiss,
				false, callback);
	}

	public void alertEditDialogCallback(Context context, String title,
			String message, String editStr, String okStr,
			String exitStr, boolean isDismiss, EditCallbackListener callback) {

		editDialog(context, title, message, editStr, "", "", okStr, exitStr,
				isDismiss, false, callback);
	}

	/**
	 * 关闭对话框
	 */
	public void editDialogDismiss() {
		// The null check covers a call made before any edit dialog was built; only the most recent
		// edit dialog is dismissed.
		if (editDialog != null) {
			editDialog.dismiss();
		}
	}

	private void editDialog(Context context, String title, String message,
			String editStr, String hint, String promptStr, String okStr,
			String exitStr, final boolean isDismiss, boolean isPass,
			EditCallbackListener cb) {

		// Copied to a final local so the anonymous click listeners can capture it.
		final EditCallbackListener callback = cb;

		View v = LayoutInflater.from(context).inflate(R.layout.edit_dialog,
				null);

		TextView title_txt = (TextView) v.findViewById(R.id.title);

		View title_lin = v.findViewById(R.id.title_lin);

		TextView msg_txt = (TextView) v.findViewById(R.id.msg);

		final MyEditText edit_txt = (MyEditText) v.findViewById(R.id.edit);

		TextView ok_txt = (TextView) v.findViewById(R.id.ok);

		TextView promptStrTxt = (TextView) v.findViewById(R.id.prompt);

		if (TextUtils.isEmpty(promptStr) == true) {
			promptStrTxt.setVisibility(View.GONE);
		} else {

			promptStrTxt.setText(promptStr);
			promptStrTxt.setVisibility(View.VISIBLE);
		}

		TextView exit_txt = (TextView) v.findViewById(R.id.exit);

		// isPass switches the field to masked text input; otherwise the input type from the layout
		// stays.
		if (isPass) {
			edit_txt.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		// Unlike dialog(), a non-empty title does not set visibility here, so the title row keeps
		// whatever visibility the layout gives it.
		if (TextUtils.isEmpty(title)) {
			title_txt.setVisibility(View.GONE);
			title_lin.setVisibility(View.GONE);
		}
		title_txt.setText(title);
		msg_txt.setText(message);
		edit_txt.setText(editStr);
		edit_txt.setHint(hint);
		ok_txt.setText(okStr);
		exit_txt.setText(exitStr);
		// Reports 1 on ok and 2 on exit, passing the edit field itself so the callback reads the
		// text. With isDismiss false the dialog stays open, letting the callback check the input
		// and close it later through editDialogDismiss.
		ok_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (callback != null) {
					callback.EditCallback(1, edit_txt);
				}
				if (isDismiss) {
					// Reads the editDialog field at click time, so it dismisses the latest edit
					// dialog, not necessarily the one that was clicked.
					editDialog.dismiss();
				}

			}
		});
		if (TextUtils.isEmpty(exitStr) == false) {
			exit_txt.setVisibility(View.VISIBLE);
		} else {
			exit_txt.setVisibility(View.GONE);
		}
		exit_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (callback != null) {
					callback.EditCallback(2, edit_txt);
				}
				if (isDismiss) {
					editDialog.dismiss();
				}

			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(v);

		editDialog = builder.create();
		editDialog.setInverseBackgroundForced(true);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.show();
		WindowManager.LayoutParams layoutParams = editDialog.getWindow()
				.getAttributes();
		layoutParams.width = Common.getWidth(context);
		editDialog.getWindow().setAttributes(layoutParams);

	}

	/**
	 * postion is 1 for ok and 2 for exit; edit_txt is the live field shown in the dialog, not a
	 * snapshot of its text.
	 */
	public interface EditCallbackListener {
		public void EditCallback(int postion, MyEditText edit_txt);
	}

	/**
	 * postion is 1, 2 or 3 for the ok, exit and prompt clicks in dialog().
	 */
	public interface CallbackListener {
		public void callback(int postion);
	}

	/**
	 * A static one-off alert with the warn layout and fixed title and button text; its only button
	 * dismisses the dialog and nothing is reported back.
	 */
	public static void fristScheduledOrNumber(Context context) {

		View v = LayoutInflater.from(context).inflate(R.layout.warn, null);

		new AlertDialog.Builder(context).setTitle("消息")

		.setView(v).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							final int whichButton) {

						dialog.dismiss();
					}
				}).show();

	}

}
