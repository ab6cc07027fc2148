/*
 * Builds a title-bar fragment whose right-hand button is hidden, handed to the host activity, or
 * used as a share button, depending on the values a factory method stores in the argument Bundle.
 * onCreateView inflates the layout and wires the back button, and onActivityCreated then reads the
 * arguments and sets up the right button and the title. This order matters, because initData uses
 * views that only exist after onCreateView. The share strings come from SetShare and are read only
 * when the share button is clicked.
 */
package com.garravio.brinotra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.sns.SNSFragmentActivity;

/**
 * 头部标题栏
 */
public class HeaderFragment extends Fragment implements View.OnClickListener {

	private View v;
	private Activity mActivity;
	private LinearLayout new_back;
	private TextView text;
	private LinearLayout new_share;
	/**
	 * 0 hides the share button; any other value shows it and makes it call the host's share
	 * method.
	 */
	private int iShare = 0;
	// 头部标题内容
	private String strTitle;
	// 新浪微博分享 内容
	private String shareUrl;
	private String sina;
	// 微信朋友圈分享
	private String weixin;
	// QQ分享
	private String QQUrl;
	// 是否修改右侧按钮
	private int iChange = 0;
	// 修改分享按钮
	private IChangeHeadRightButton rightButtonListener;

	/**
	 * 修改右边分享按钮为其他按钮时使用
	 * 
	 * @param mChange
	 * @param mTitle
	 */
	public static HeaderFragment newInstanceForChange(int mChange, String mTitle) {
		HeaderFragment f = new HeaderFragment();
		Bundle args = new Bundle();
		// share is forced to 0 so that initData takes the no-share branch, where change == 1
		// passes the right button to the host activity.
		args.putInt("share", 0);
		args.putInt("change", mChange);
		args.putString("title", mTitle);
		f.setArguments(args);
		return f;
	} 
	/**
	 * 无需分享时使用
	 * 
	 * @param mTitle
	 */
	public static HeaderFragment newInstance(String mTitle) {
		HeaderFragment f = new HeaderFragment();
		Bundle args = new Bundle();
		args.putString("title", mTitle);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * 分享时使用
	 * 
	 * @param mShare
	 * @param mTitle
	 */
	public static HeaderFragment newInstanceForShare(int mShare, String mTitle) {
		HeaderFragment f = new HeaderFragment();
		Bundle args = new Bundle();
		args.putInt("share", mShare);
		args.putString("title", mTitle);
		f.setArguments(args);
		return f;
	}
	
	private SNSFragmentActivity snsActivity;

	/**
	 * These values are held only in fields, not in the argument Bundle. They are read when the
	 * share button is clicked, so this can be called at any time before that.
	 */
	public void SetShare(String strSina, String shareUrl, String strWeixin,
			String qQUrl) {
		sina = strSina;
		this.shareUrl = shareUrl;
		weixin = strWeixin;
		QQUrl = qQUrl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.new_title, container, false);
		initViews();
		return v;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_share){
			// 分享
			if (snsActivity != null)
				snsActivity.share(sina, weixin, shareUrl, QQUrl);
		} else if(v.getId() == R.id.new_back){
           mActivity.finish();
		}
	}

	public void initViews() {
		new_back = (LinearLayout) v.findViewById(R.id.new_back);
		text = (TextView) v.findViewById(R.id.text);
		new_share = (LinearLayout) v.findViewById(R.id.new_share);
		// Only the back button gets a listener here; the share button's listener is attached in
		// initData, and only when share is non-zero.
		new_back.setOnClickListener(this);
	}

	public void initData() {

		// 传参
		if (getArguments() != null) {
			iShare = getArguments().getInt("share", 0);
			iChange = getArguments().getInt("change", 0);
			strTitle = getArguments().getString("title");
		}
		mActivity = getActivity();

		// For example, newInstance("Title") stores no "share" key, so getInt returns the default 0
		// and the share button is hidden.
		if (iShare == 0) {
			// 不分享

			new_share.setVisibility(View.INVISIBLE);
			
			if(iChange == 1){
				new_share.setVisibility(View.VISIBLE);
				// 修改右侧按钮
				try {
					// If the host does not implement IChangeHeadRightButton, the cast throws and a
					// message is printed. The listener stays null, so the button is shown but is
					// not configured.
					rightButtonListener = (IChangeHeadRightButton) mActivity;
				} catch (ClassCastException e) {
					System.out.print("如需要修改右边的分享按钮，请实现接口com.brinotra.fragment.IChangeHeadRightButton");
				}		
				if (rightButtonListener != null) {
					rightButtonListener.SetButton(new_share);
				}	
			}
			
		} else {

			new_share.setVisibility(View.VISIBLE);
			new_share.setOnClickListener(this);
			try {
				// If the host is not an SNSFragmentActivity, snsActivity stays null and onClick
				// skips the share call.
				snsActivity = (SNSFragmentActivity) getActivity();
			} catch (ClassCastException e) {
				System.out.print("如需要添加的分享按钮的点击事件，请将Activity继承com.brinotra.sns.SNSFragmentActivity");
			}
		}
		
		
		text.setText(strTitle);
	}
}
