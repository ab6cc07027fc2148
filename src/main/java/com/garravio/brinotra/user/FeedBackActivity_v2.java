/*
 * Shows a feedback form whose send action sits in the shared header fragment. Through SetButton,
 * the header's right-hand area becomes a "发送" text button. That button posts the non-empty content
 * to ADD_APPFEEDBACK under a loading dialog. setFeedBack parses the reply, closes the dialog, and
 * on result 1 clears the text and thanks the user.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.fragment.IChangeHeadRightButton;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity_v2 extends BaseFragmentActivity implements View.OnClickListener, IChangeHeadRightButton{
	
	/** Header **/
	HeaderFragment headerFragment;
	
	EditText feedback_content_v2;
	/**
	 * Looked up but hidden in initView, so only the content field is sent.
	 */
	TextView feedback_contact_v2;
	
	Intent intent;
	/**
	 * Holds the most recently parsed feedback response.
	 */
	JSONObject jsonObj;
	
	LoadingDialog loadingDialog;
	
	final int ADDAPPFEEDBACK = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_v2);
		initView();
		initData();
	}
	
	private void initView() {
		
		// The header is placed before the form views are looked up.
		getHeaderFragment();
		
		feedback_contact_v2 = (TextView)findViewById(R.id.feedback_contact_v2);
		feedback_content_v2 = (EditText)findViewById(R.id.feedback_content_v2);
		
		loadingDialog = new LoadingDialog();
		
		feedback_contact_v2.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 获取上面header部分
	 */
	public void getHeaderFragment(){
		// An existing headerFragment is reused rather than rebuilt. It replaces whatever fragment
		// is in the feedback_title_v2 container under the tag "header".
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(headerFragment == null){
			headerFragment = HeaderFragment.newInstanceForChange(1, "意见反馈");
		}
		ft.replace(R.id.feedback_title_v2, headerFragment, "header");
		ft.commit();
	}

	public void initData(){
		
	}
	
	public void addAppFeedBack(String strContent){
		// The dialog is closed in setFeedBack once a response arrives, or in the error listener.
		loadingDialog.progressDialogShow(this, "处理中...");
		Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.MallFeedbackAdd, getLocalClassName());
		Map<String,String> params = new HashMap<>();
		// The feedback text is the only parameter, sent under key "c".
		params.put("c", strContent);
		WebAPI.getInstance(this).requestPost(Constant.ADD_APPFEEDBACK, params, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				setFeedBack(response);
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				// On a network error the dialog closes and a retry message is shown. The typed
				// text is kept.
				loadingDialog.progressDialogClose();
				Toast.makeText(FeedBackActivity_v2.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void setFeedBack(String str){
		try {
			jsonObj = new JSONObject(str);
			// The dialog is closed after the result check for any result value. The text is
			// cleared only on 1, so a rejected submission keeps the user's input.
			int m = CheckCallback.checkHttpResult(this,jsonObj);
			loadingDialog.progressDialogClose();
			if (m == 1) {

				feedback_content_v2.setText("");
				Toast.makeText(FeedBackActivity_v2.this, "谢谢你提的宝贵意见！", Toast.LENGTH_SHORT).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SetButton(LinearLayout new_share) {
		TextView right_text = (TextView) new_share.findViewById(R.id.right_text);
		ImageView right_img = (ImageView)new_share.findViewById(R.id.right_img);
		right_img.setVisibility(View.GONE);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText("发送");
		new_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strText = feedback_content_v2.getText().toString();
				System.out.println(strText);
				// Empty content only shows an error on the field, and no request is made.
				if (TextUtils.isEmpty(strText)) {
				feedback_content_v2.setError("请在这里填入反馈的内容!");
			 	} else {
				addAppFeedBack(strText);
			 	}
			}
		});
	}
}
