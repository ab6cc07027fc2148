/*
 * Shows a points query screen that shows a styled points line under a titled header. onCreate
 * inflates the layout, then getViews binds the header, rich text and points container and fills
 * the rich text from three parallel arrays. getPointList then creates an empty list and an adapter
 * built over it.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Describe : 积分查询界面
 */

public class WfjbhPointsQureyActivity extends BaseActivity {

	/** 头 **/
	private Header header;
	/** 富文本view **/
	private RichTextView pointsRichText;
	/** 积分区域的lin **/
	private LinearLayout pointsLin;
	/** 列表数据array **/
	private ArrayList<JSONObject> arrayList;
	/** 列表适配器 **/
	private WfjbhPointsQureyAdapter adapter;

	/** 积分富文本需要显示的文字 **/
	private String[] textStrs = { "黑钻积分：", "000", "积分" };
	/** 积分富文本需要显示的文字size **/
	private int[] textSizes = { R.dimen.size_14, R.dimen.size_18, R.dimen.size_14 };
	/** 积分富文本需要显示的文字颜色 **/
	private int[] textColors = { R.color.text_333333, R.color.red_text, R.color.text_666666 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wfjbh_points_qurey);

		getViews();
		getPointList();

	}

	/**
	 * Describe : 获取界面的控件
	 */
	private void getViews() {
		header = (Header) findViewById(R.id.wfjbh_points_qurey_header);
		pointsRichText = (RichTextView) findViewById(R.id.wfjbh_points_qurey_rich_textview);
		pointsLin = (LinearLayout) findViewById(R.id.wfjbh_points_qurey_lin);

		header.setHeaderText("积分查询");

		pointsRichText.setText(textStrs, textSizes, textColors);

	}

	private void getPointList() {
		// The list starts empty, so the adapter is created with no rows.
		arrayList = new ArrayList<JSONObject>();
		adapter = new WfjbhPointsQureyAdapter(this, arrayList);

	}
}
