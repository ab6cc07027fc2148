/*
 * Runs a chain of HTTP POSTs through WebAPI to bind the device online, appending each request and
 * response to an optional TextView. location() starts an online check whose msg code leads to an
 * internet probe, a phone dialog or a status line. The probe's body is scanned for an http URL
 * that is checked next; the phone dialog leads to a code request, the code dialog to a bind
 * request, and a failed bind reopens the code dialog. Server fields and typed values are kept in
 * CydycData between steps, so bind() works only after earlier steps have written them.
 */
package com.garravio.brinotra.util.cydyc;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.data.CydycData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIntent {

	/**
	 * Used for WebAPI, CydycData storage and as the dialogs' host; callbacks run later, so it must
	 * stay valid until requests finish.
	 */
	private Context context;
	/**
	 * Holds the latest dialog so its edit callback can dismiss it; each of the two dialog methods
	 * replaces it.
	 */
	LoadingDialog dialog;
	
	/**
	 * textView may be null; every log append checks for null, so the flow also runs without a log
	 * view.
	 */
	public CheckIntent(Context context,TextView textView){
		this.textView = textView;
		this.context  = context; 
	}
	
	TextView  textView ;
	/**
	 * Only starts the chain; every later step runs in asynchronous Volley listeners.
	 */
	public void location(){
		userIfOnLine();
	}
	/**
	 * When true, the online check goes straight to checkIsInternet with a fixed URL and
	 * interceptionUrl returns an empty string.
	 */
	private boolean isTest = false;
 
	/**
	 * Callers skip the follow-up request when this returns empty.
	 */
	private String interceptionUrl(String body){
		String resultUrl = "";
		if (!isTest){
			resultUrl = getUrl(body);
			Common.println(resultUrl);
		}else{
			resultUrl = "";
		}
		return resultUrl;
	}
	 public String getUrl(String content) {
		 String resultUrl = "";
		 String regex = "http://[\\w\\.\\-/:?=&]+";
		 Pattern pattern = Pattern.compile(regex);
		 Matcher m = pattern.matcher(content);
		 if (m.find()) {
			 resultUrl = m.group();
		 }
		 return  resultUrl;
	 }
	/**
	 * Posts the fixed market id with the device's Wi-Fi IP; the reply's msg picks the step: 0
	 * internet probe, 1 phone dialog, 2 errorInfo line, 3 already-bound line.
	 */
	private void userIfOnLine(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("marketId", "539020d8b97dee0e6c48b6ff");
		String  IP = SystemInfoUtil.getLocalIpAddressByWifi(context);
		map.put("userip",IP);
		if (textView!= null ){
			textView.setText("IP地址"+IP+"\n");
			textView.setText(textView.getText().toString()+"请求接口"+"http://10.5.4.11:8888/ifOnline.html"+"\n");
		}
		WebAPI.getInstance(context).requestPost("http://10.5.4.11:8888/ifOnline.html", map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+"返回数据:"+response+"\n");
				Common.println(":返回数据:" + response);
				try {
					JSONObject mJsonObject = new JSONObject(response);
					// optInt gives 0 when msg is missing or not a number, so such a reply is
					// handled like code 0.
					int msg= mJsonObject.optInt("msg");
					JSONObject mJsonObject1 = mJsonObject.optJSONObject("result");
					// For 1 and 3 the result fields are saved first, so the later auth and bind
					// calls can read them back.
					if (msg ==1 || msg==3) {
					String marketId= mJsonObject1.optString("marketId");
					String endUserMac= mJsonObject1.optString("endUserMac");
					String userurl= mJsonObject1.optString("userurl");
					String userip= mJsonObject1.optString("userip");
					CydycData.setMarketId(context,marketId);
					CydycData.setendUserMac(context,endUserMac);
					CydycData.setUserUrl(context,userurl);
					CydycData.setUserip(context,userip);
					}
					if (msg==0) {
						if (isTest) {
							checkIsInternet("http://www.baidu.com?isAppClient=1");
						}else{
							getCheckIsInternetUrl();
						}
					}
					else if (msg==1){
						alertPhoneDialog();
					}else if (msg==2){
						if (textView!= null )
						textView.setText(textView.getText().toString()+mJsonObject1.optString("errorInfo")+"\n");
					}else if (msg==3){
						if (textView!= null )
						textView.setText(textView.getText().toString()+"您已经绑定过了\n");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only appended to the log; no step retries.
				if (textView!= null )
					textView.setText(textView.getText().toString()+":异常:"+error.getMessage()+"\n");
			}
		});
	}

	/**
	 * Posts an empty map to a fixed page and expects the reply body to hold an http URL; only a
	 * non-empty extracted URL goes on to checkIsInternet, otherwise the flow stops without a
	 * message.
	 */
	private void getCheckIsInternetUrl() {
			Map<String, String> map = new HashMap<String, String>();
			String url="http://www.baidu.com?isAppClient=1";
			if (textView!= null )
				textView.setText(textView.getText().toString()+"请求地址:"+url+"\n");
			WebAPI.getInstance(context).requestPost(url, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					String reslutUrl = interceptionUrl(response);
					if (textView!= null ){
						textView.setText(textView.getText().toString()+"返回数据:"+response+"\n");
						textView.setText(textView.getText().toString()+"截取地址:"+reslutUrl+"\n");
					}
					Common.println("截取地址:" + reslutUrl);
					if (!TextUtils.isEmpty(reslutUrl)){
						checkIsInternet(reslutUrl);
					}

				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (textView!= null )
						textView.setText(textView.getText().toString()+":异常:"+error.getMessage()+"\n");
				}
			});
	}

	/**
	 * The codes differ from userIfOnLine here: 0 opens the phone dialog, 1 means already bound, 2
	 * shows errorInfo, and result fields are saved for all three.
	 */
	private void checkIsInternet(String url) {
		Map<String, String> map = new HashMap<String, String>();
		String auth_url= url;
		if (textView!= null )
			textView.setText(textView.getText().toString()+"请求地址:"+auth_url+"\n");
		WebAPI.getInstance(context).requestPost(auth_url, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+":返回数据:"+response+"\n");
				Common.println(":返回数据:" + response);
				try {
					JSONObject mJsonObject = new JSONObject(response);
					// A missing or non-numeric msg reads as 0 and opens the phone dialog.
					int msg= mJsonObject.optInt("msg");
					JSONObject mJsonObject1= mJsonObject.optJSONObject("result");

					if (msg==0 || msg==1 || msg==2){
						String marketId= mJsonObject1.optString("marketId");
						String endUserMac= mJsonObject1.optString("endUserMac");
						String userurl= mJsonObject1.optString("userurl");
						String userip= mJsonObject1.optString("userip");
						CydycData.setMarketId(context,marketId);
						CydycData.setendUserMac(context,endUserMac);
						CydycData.setUserUrl(context,userurl);
						CydycData.setUserip(context,userip);
					}
					if (msg==0){
						alertPhoneDialog();
					}else if (msg==1){
						if (textView!= null )
						textView.setText(textView.getText().toString()+"您已经绑定过了\n");
					}else if (msg==2){
						if (textView!= null )
						textView.setText(textView.getText().toString()+mJsonObject1.optString("errorInfo")+"\n");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+":异常:"+error.getMessage()+"\n");
			}
		});
	}

	/**
	 * Prefills the field from SystemInfoUtil; only the confirm button (type 1) with a number
	 * passing CheckParams.isPhone saves it, calls auth and dismisses the dialog.
	 */
	private void alertPhoneDialog(){
		Common.println("ssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss");
		 dialog =  new LoadingDialog();
		dialog.alertEditDialogCallback(context, "认证成功可以免费上网",
				"手机号码", SystemInfoUtil.getPhoneNumber(context), "马上认证",
				"暂不认证", false, new LoadingDialog.EditCallbackListener() {

					@Override
					public void EditCallback(int type, MyEditText editText) {
						if (type == 1) {
							if (new CheckParams(context)
									.isPhone(
											editText.getText().toString(),
											editText)) {
								// Must be stored before auth(), which reads the phone from
								// CydycData instead of taking it as an argument.
								CydycData.setCydycPhone(context, editText.getText().toString());
								auth();
								dialog.editDialogDismiss();
								SystemInfoUtil.closeBoard(context);
							}
						}
					}
				});
	}

	/**
	 * Requests a verification code for the stored market id, MAC and phone; only msg 1 opens the
	 * code dialog, and any other reply ends the flow.
	 */
	private void auth() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("marketId", CydycData.getMarketId(context));
		map.put("endUserMac", CydycData.getEndUserMac(context));
		map.put("phone", CydycData.getCydycPhone(context));
		String auth_url= "http://10.5.4.11:8888/code.html";
		if (textView!= null )
			textView.setText(textView.getText().toString()+"请求地址:"+auth_url+"\n");
		WebAPI.getInstance(context).requestPost(auth_url, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+auth_url+":返回数据:"+response+"\n");
				Common.println(":返回数据:" + response);
				try {
					JSONObject mJsonObject = new JSONObject(response);
					int msg = mJsonObject.optInt("msg");
					if (msg == 1 ) {
						alertKeyDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+":异常:"+error.getMessage()+"\n");
			}
		});
	}

	/**
	 * Unlike the phone dialog there is no check: any text, even empty, is stored as the code and
	 * sent to bind.
	 */
	private void alertKeyDialog(){
		dialog =  new LoadingDialog();
		dialog.alertEditDialogCallback(context, "请输入验证码",
				"验证码", "马上认证",
				"暂不认证", false, new LoadingDialog.EditCallbackListener() {

					@Override
					public void EditCallback(int type, MyEditText editText) {
						if (type == 1) {
							// Stored first because bind() reads the code back from CydycData.
							CydycData.setCydycKey(context, editText.getText().toString());
							bind();
							dialog.editDialogDismiss();
							SystemInfoUtil.closeBoard(context);
						}
					}
				});
	}

	/**
	 * Sends every value gathered so far; a msg other than 1 toasts the server's errorInfo when a
	 * result object exists and reopens the code dialog, so the user can retry until success or
	 * cancel.
	 */
	private void bind() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("marketId", CydycData.getMarketId(context));
		map.put("endUserMac", CydycData.getEndUserMac(context));
		map.put("phone", CydycData.getCydycPhone(context));
		map.put("code", CydycData.getCydycKey(context));
		map.put("userurl", CydycData.getUserUrl(context));
		map.put("userip", CydycData.getUserip(context));
		String auth_url= "http://10.5.4.11:8888/bindOnline.html";
		if (textView!= null )
			textView.setText(textView.getText().toString()+"请求地址:"+auth_url+"\n");
		WebAPI.getInstance(context).requestPost(auth_url, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+auth_url+":返回数据:"+response+"\n");
				Common.println(":返回数据:" + response);
				try {
					JSONObject mJsonObject = new JSONObject(response);
					int msg= mJsonObject.optInt("msg");
					if (msg != 1 ) {
						JSONObject mJsonObject1 = mJsonObject.optJSONObject("result");
						if (mJsonObject1 != null)
							Toast.makeText(context, mJsonObject1.optString("errorInfo"), Toast.LENGTH_LONG).show();
						alertKeyDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+":异常:"+error.getMessage()+"\n");
			}
		});
	}

	/**
	 * Public offline request built from the stored market id and MAC; prefixing with an empty
	 * string turns a null value into the text "null" rather than a null map entry.
	 */
	public void cancels(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("marketId", ""+CydycData.getMarketId(context));
		map.put("endUserMac", ""+CydycData.getEndUserMac(context));
		String auth_url= "http://10.5.4.11:8888/appOffLine.html";
		if (textView!= null )
			textView.setText(textView.getText().toString()+"请求地址:"+auth_url+"\n");
		WebAPI.getInstance(context).requestPost(auth_url, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+auth_url+":返回数据:"+response+"\n");
				try {
					JSONObject mJsonObject = new JSONObject(response);
					mJsonObject.optInt("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (textView!= null )
					textView.setText(textView.getText().toString()+":异常:"+error.getMessage()+"\n");
			}
		});
	}

}
