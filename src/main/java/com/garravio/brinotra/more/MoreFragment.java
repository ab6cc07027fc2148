/*
 * Shows a pull-to-refresh list whose single row is built by MoreAdapter from one JSON object
 * fetched from the GET_MORE endpoint, and routes taps on the item layouts and the header to
 * screens, some only after a login check. setupViews, setMoreAdapter and getMoreList run in that
 * order, because the adapter needs the list view and the request callbacks need the loading view.
 * mList is shared with the adapter and is rewritten on every successful fetch. Repeated taps on
 * the header title can open a password dialog whose server check flips the stored API flag.
 */
package com.garravio.brinotra.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.ChangeApiData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.mall.MallIntroductionActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.user.AboutActivity_v2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MoreFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

	private Activity mActivity;
	private View view;
	private PullToRefreshListView mPullToRefreshListView;
	private LoadingView mLoadingView;
	private Header mHeader;
	private MoreAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; the shown code keeps exactly one element in it, first an
	 * empty placeholder and then the latest response object.
	 */
	private List<JSONObject> mList;
	public ListView mlistView;
	
	private Intent intent;
	private final int REGISRATION = 2;
	private TextView more_notice_count_v2,more_feedback_count_v2,more_version_count_v2,more_version_content_v2;
	private TextView title;
	private LinearLayout back;
	private static  final  int GET_MORE=1;
	private boolean isRefresh = false;
	private boolean isShowBack = false;
	
	public MoreFragment() {
	}
	
	/**
	 * isShowBack decides in setupViews whether the header's left button is visible and wired to
	 * onClick, where the new_back id finishes the host activity.
	 */
	public MoreFragment(boolean isShowBack) {
		this.isShowBack = isShowBack;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Cached here because the network callbacks and click handlers use it as their Context
		// instead of calling getActivity again.
		mActivity = getActivity();
		view = inflater.inflate(R.layout.main_more, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setupViews has to run first: setMoreAdapter sets the adapter on mlistView, and the
		// request callbacks use mLoadingView and mPullToRefreshListView.
		setupViews();
		setMoreAdapter();
		getMoreList();
	}
	
	public void setupViews() {
		mHeader = (Header) view.findViewById(R.id.header);
		mHeader.setHeaderText("更多");
		mHeader.setHeaderTextClickListener(this);
		mHeader.setLeftVisibility(isShowBack?View.VISIBLE:View.INVISIBLE);
		
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// After a failed load, tapping the loading view sends the same request again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMoreList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mlistView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(this);
		if(isShowBack)
			mHeader.setLeftClickListener(this);
	}
	
	private void setMoreAdapter() {
		mList = new ArrayList<JSONObject>();
		mAdapter = new MoreAdapter(mActivity, mList,this);
		mlistView.setAdapter(mAdapter);
		// An empty object gives the adapter one row to draw before the first response arrives.
		mList.add(new JSONObject());
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Posts an empty parameter map. CheckCallback turns the reply into a code: 1 hides the loading
	 * view and swaps in the new object, -1 puts the loading view into its failed state, and any
	 * other code leaves the screen as it was. A JSON parse error is only printed.
	 */
	private void getMoreList(){
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MORE, map, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				try {
					Common.println("response == "+response);
					JSONObject jsonObject = new JSONObject(response);
					int m =CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (m==1) {
						mLoadingView.setVisibility(View.GONE);
						// Removing the list from itself empties it, since every element is
						// contained in the argument.
						mList.removeAll(mList);
						// Ends the pull indicator; the error listener below also ends it, so a
						// network failure does not leave it spinning.
						mPullToRefreshListView.onRefreshComplete();
						if (isRefresh) {
							isRefresh = false;
						}
						mList.add(jsonObject);
						mAdapter.notifyDataSetChanged();
					}else if (m==-1) {
						mLoadingView.setShowLoading(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				mPullToRefreshListView.onRefreshComplete();
				mLoadingView.setShowLoading(false);
			}
		});
		
	}
	
	@Override
	public void onRefresh() {
		// Set before the request; the success branch of getMoreList clears it again.
		isRefresh = true;
		this.getMoreList();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.more_notice_layout_v2){
			if(UserUtil.isLogin(mActivity)){
				intent = new Intent(mActivity, MessageActivity.class);
				// The request is started through this fragment with MESSAGE_REFRESH, so that
				// onActivityResult below reloads the counts for that code.
				startActivityForResult(intent,MessageActivity.MESSAGE_REFRESH);
			}
		}else if(v.getId()==R.id.more_game_layout_v2){
			if(UserUtil.isLogin(mActivity)){
				intent = new Intent(mActivity,MallGameActivity.class);
				mActivity.startActivity(intent);
			}
		}else if(v.getId()==R.id.more_help_layout_v2){
			intent = new Intent(mActivity, NewWebViewActivity.class);
			intent.putExtra("title", "使用帮助");
			intent.putExtra("url", "http://app.shop-help.example/Mall/Help");
			// Passes the host activity's local class name to the web view screen.
			intent.putExtra("preActivity", mActivity.getLocalClassName());
			mActivity.startActivity(intent);
		}else if(v.getId()==R.id.more_share_layout_v2){
			intent = new Intent(mActivity,ShareAppAcitivity_v2.class);
			mActivity.startActivity(intent);
		}else if(v.getId()==R.id.more_feedback_layout_v2){
			if(UserUtil.isLogin(mActivity)){
				intent = new Intent(mActivity,MallQAActivity.class);
				// The feedback badge is hidden on tap, before the new screen opens.
				more_feedback_count_v2=(TextView) view.findViewById(R.id.more_feedback_count_v2);
				more_feedback_count_v2.setVisibility(View.GONE);
				mActivity.startActivity(intent);
			}
		}else if(v.getId()==R.id.more_introduce_layout_v2){
			intent = new Intent(mActivity,MallIntroductionActivity.class);
			mActivity.startActivity(intent);
		}else if(v.getId()==R.id.more_about_layout_v2){
			intent = new Intent(mActivity,AboutActivity_v2.class);
			mActivity.startActivity(intent);
		}else if(v.getId()==R.id.new_back){
			mActivity.finish();
		}else if(v.getId()==R.id.text){
			// repeated taps on the header title in mall 66 open the API switch dialog
			if(Common.getMid(mActivity).equals("66")){
				// With i at 0, taps one to three raise i to 1, 2 and 3, and the fourth tap finds i
				// >= 3, opens the dialog and resets the count.
				if(i>=3){
					show();
					i=0;
				}else{
					i++;
				}
			}
		}
	}
	/**
	 * Tap counter for the header title; only the branch above reads or changes it.
	 */
	int i=0;
	
	private void show(){
		String dbName = "";
		// The dialog title names the current database, chosen from Constant.getApi().
		if(Constant.getApi()){
			dbName="当前测试库";
		}else{
			dbName= "当前正式库";
		}
		LoadingDialog dialog = new LoadingDialog();
		dialog.alertEditDialogDoNotShowTitleCallback(mActivity, "切换数据库:"+dbName, "请输入密码", "确定", "取消", new LoadingDialog.EditCallbackListener() {
			@Override
			public void EditCallback(int which, MyEditText mEditText) {
				// Only which == 1 with non-empty text goes on; empty input does nothing and leaves
				// the dialog's result unused.
				if(which==1){
					if(!TextUtils.isEmpty(mEditText.getText().toString())){
						SystemInfoUtil.closeBoard(mActivity);
						getCheckPwd(mEditText.getText().toString());
					}
				}
			}
		});
	}
	/**
	 * Kept in a field so both network listeners in getCheckPwd can dismiss the same progress
	 * dialog.
	 */
	LoadingDialog dialog;
	/**
	 * Sends the entered text as "p" to CHANGE_API behind a progress dialog that both listeners
	 * dismiss. When "m" is 1, the user is logged out and the stored API flag is set to the
	 * opposite of the current one; any other value only closes the dialog.
	 */
	private void getCheckPwd(String pString){
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", pString);
		dialog = new LoadingDialog();
		dialog.progressDialogShow(mActivity, "切换中");
		WebAPI.getInstance(mActivity).requestPost(Constant.CHANGE_API, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Common.println(arg0);
				dialog.progressDialogDismiss();
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					int m = jsonObject.optInt("m");
					if(m==1){
						UserData.exitLogin(mActivity);
						// The flag is stored as a string: a current value of true stores "false",
						// and false stores "true".
						if(Constant.getApi()){
							ChangeApiData.setApi(mActivity, "false");
						}else{
							ChangeApiData.setApi(mActivity, "true");
						}
						Toast.makeText(mActivity, "切换成功请重启app", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.progressDialogDismiss();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads for this request code whatever resultCode the message screen returns.
		if(requestCode==MessageActivity.MESSAGE_REFRESH){
			getMoreList();
		}
	}
	
}
