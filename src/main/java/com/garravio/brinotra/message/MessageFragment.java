/*
 * Shows the message list inside a pull-to-refresh view and marks messages read when tapped.
 * onCreateView inflates the layout, and onActivityCreated then builds the header and list, in that
 * order because getViews looks up views in the inflated root. A PullToRefresh helper loads
 * Constant.MESSAGE_LIST into arrayList and feeds MessageAdapter. Tapping an item opens it through
 * MessageUtil and, if it is unread, reports it as read and updates the row in place. The back
 * arrow is wired only when isShowBack is true, and it finishes the host with
 * MessageActivity.MESSAGE_REFRESH.
 */
package com.garravio.brinotra.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.MessageUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because of the argument constructor; when Android recreates the fragment it uses the
 * no-argument constructor, so isShowBack falls back to false.
 */
@SuppressLint("ValidFragment")
public class MessageFragment extends Fragment implements View.OnClickListener{
	private View view;
	private LinearLayout lin;
	private Header mHeader;
	private ArrayList<JSONObject> arrayList;
	private MessageAdapter mAdapter;
	private Activity mActivity;
	// true : need goBack
    private boolean isShowBack = false;
	public MessageFragment() {
	}
    public MessageFragment(boolean isShowBack){
        this.isShowBack = isShowBack;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.message_fragment,container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getViews();
		setOnClickLinstener();
	}

	private void getViews(){
		mHeader = (Header) view.findViewById(R.id.header);
        mHeader.setHeaderText("消息中心");
        // INVISIBLE rather than GONE keeps the arrow's space in the header layout.
        mHeader.setLeftVisibility(isShowBack ? View.VISIBLE:View.INVISIBLE);
        lin = (LinearLayout) view.findViewById(R.id.lin);
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MessageAdapter(mActivity, arrayList);
        Common.println("getViews");
        // The helper's returned view, built with the empty-list text and an empty parameter map,
        // is added into lin; this local shadows the view field.
        View view = new PullToRefresh(mActivity).
        							getView("您暂时没有收到任何消息哦", 
        									Constant.MESSAGE_LIST, 
        									new HashMap<String, String>(), 
        									arrayList, mAdapter, 
        									new PullToRefresh.IPullToRefreshListener() {
        										
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											final int position, long id) {
										final JSONObject jsonObject = arrayList.get(position);
										new MessageUtil(mActivity).startActivity(jsonObject);
										// Only unread items are reported to the server, meaning
										// readStatus other than 1, including a missing key, which
										// optInt reads as 0.
										if(jsonObject.optInt("readStatus") != 1){
					                        new MessageUtil(mActivity).redMessage(jsonObject.optString("nid"), new MessageUtil.IRedMessage() {
					                        	
												@Override
												public void redMessageComplete(boolean isRedOk) {
													if(isRedOk){
														try {
															// On success the same object is flagged read and put
															// back where it was tapped, e.g. removed from
															// position 2 and reinserted at 2, so order is kept
															// and the adapter redraws that row as read.
															jsonObject.put("readStatus", 1);
															arrayList.remove(position);
								                            arrayList.add(position, jsonObject);
								                            mAdapter.notifyDataSetChanged();
														} catch (JSONException e) {
															e.printStackTrace();
														}
									                        
									                        
									                    }
												}
											});
						                }
									}
									
									@Override
									public void onDataLoaded(JSONObject jsonObject,
	                                        ArrayList<JSONObject> mArrayList) {
										// Replaces the field with the helper's list, so later taps
										// index into the list it last delivered.
										arrayList = mArrayList;
	                                }
								});
        lin.addView(view);
	}
	private void setOnClickLinstener(){
        // Only a fragment that shows the back arrow gets the header click listener.
        if(isShowBack)
        	mHeader.setLeftClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){
            Common.println("back");
            mActivity.setResult(MessageActivity.MESSAGE_REFRESH);
			mActivity.finish();
		}
	}

}
