/*
 * Lets the user type feedback of up to 2000 characters and submit it to the server, with a live
 * count of characters left. setupViews wires the header's back and submit buttons and a text
 * watcher. A submit tap goes through postComment, which shows a loading dialog and sends the text.
 * The Volley response then lands in getResult, which closes the dialog, checks the server's
 * verdict and finishes the screen on success. The submit button stays disabled from the moment of
 * sending until the response or error arrives.
 */
package com.garravio.brinotra.mall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MallQACommentActivity extends BaseActivity {
	public LinearLayout back, share;
	public TextView commentUrplus;
	public EditText edCommentContent;
	private final int POST_COMMENT = 1;
	/**
	 * The remaining count is recomputed from the full text after every edit, e.g. 15 characters
	 * typed gives 2000 - 15 = 1985; it is not clamped, so longer text shows a negative number.
	 */
	final int MAX_LENGTH=2000;
	private int Rest_Length=MAX_LENGTH;
	
	/**
	 * Created anew by each postComment call and closed by both getResult and the error listener,
	 * so it is only non-null after a first submit.
	 */
	LoadingDialog LoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_qa_comment);
		getIntent();
		setupViews();
	}

	public void setupViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		share = (LinearLayout) findViewById(R.id.new_share);
		// The header's share slot is reused as the submit button: its image is hidden and a text
		// label is shown instead.
		share.setVisibility(View.VISIBLE);
		ImageView rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);
		TextView rightText=(TextView)findViewById(R.id.right_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		TextView title = (TextView) findViewById(R.id.text);
		title.setText("反馈意见");
		commentUrplus = (TextView) findViewById(R.id.comment_content_urplus);
		edCommentContent = (EditText) findViewById(R.id.comment_content);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SystemInfoUtil.closeBoard(MallQACommentActivity.this);
				finish();
			}
		});
		 edCommentContent.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            	// Reads the field's current text rather than the Editable argument; both hold
	            	// the same content here.
	            	Rest_Length = MAX_LENGTH - edCommentContent.getText().length();

	            	commentUrplus.setText("剩余" + Rest_Length + "个字");
	            }
	        });
		 share.setOnClickListener(new View.OnClickListener() {
	        
	            @Override
	            public void onClick(View v) {
	            	// The behaviour event is recorded on every tap, including taps rejected by the
	            	// empty check below.
	            	Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShopCommentAdd, getLocalClassName());
					// Only a zero-length text is rejected; whitespace-only input passes and is
					// sent.
					if (edCommentContent.getText().toString().length() < 1) {
						Toast.makeText(MallQACommentActivity.this, "亲，写几个字再提交呗~",
								Toast.LENGTH_SHORT).show();
					} else {
						SystemInfoUtil.closeBoard(MallQACommentActivity.this);
						postComment();
					}

	            }
	        });
	}

	/**
	 * Routes a string stored under the bundle key "str" into getResult, the same path a network
	 * response takes.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			String str = bd.getString("str");
			getResult(str);
		}
	};

	public void postComment() {
		// Disabled until getResult runs so a second tap cannot post twice. On a network error
		// the error listener closes the dialog and re-enables the button.
		share.setEnabled(false);
		LoadingDialog = new LoadingDialog();
		LoadingDialog.progressDialogShow(MallQACommentActivity.this,
				"保存中...");
		String strComment = edCommentContent.getText().toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", strComment);
		// Posts the text under form key "c"; Volley delivers both callbacks on the main thread, so
		// they may touch views directly.
		WebAPI.getInstance(this).requestPost(
				Constant.POST_MALL_QA, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						getResult(response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						LoadingDialog.progressDialogClose();
						share.setEnabled(true);

					}
				});

	}

	/**
	 * Any exception, including a response body that is not JSON, is caught and only printed,
	 * leaving the screen open.
	 */
	public void getResult(String result) {
		try {
			// The dialog is closed and the button re-enabled before parsing, so a malformed
			// response still restores the UI.
			LoadingDialog.progressDialogClose();
			share.setEnabled(true);
			JSONObject jObj = new JSONObject(result);
			int iCheck = CheckCallback.checkHttpResult(MallQACommentActivity.this,
					jObj);
			// Only a check result of 1 reports success and finishes with result code 1; any other
			// value keeps the screen and its text for another try.
			if (iCheck == 1) {
				setResult(1);
				Toast.makeText(MallQACommentActivity.this, "提交成功，我们会尽快回复您的问题。",
						Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
