/*
 * Lets the user tick several options from one group and hands the chosen tags and labels back to
 * the calling screen. The intent supplies isFirst (header title), groupId (which list
 * ModifyVipCardUtil.getInfo returns), id (the ";"-separated tags to pre-tick) and tag (used as the
 * result code). setCheckBoxId adds one checkbox per "tag#text" entry, and each box's listener
 * keeps selectTagList and selectInfoList in step. Save joins the two lists and returns them, or
 * shows a toast when nothing is ticked.
 */
package com.garravio.brinotra.vipcard.xyh;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ModifyVipCardUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:修改会员信息的多选界面
 */
public class ModifyXyhVipCardInfoItemActivity extends BaseActivity implements View.OnClickListener {
	private Header header;
	private LinearLayout checkboxLin;
	private int groupId = -1;
	private int modifyTag = -1;
	private String id = "-1";
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_vip_card_info_item);

		isFirst = getIntent().getBooleanExtra("isFirst", false);
		id = getIntent().getStringExtra("id");
		groupId = getIntent().getIntExtra("groupId", -1);
		// modifyTag becomes the result code in setResult, so the caller tells results apart by it;
		// when absent, the default -1 equals Activity.RESULT_OK.
		modifyTag = getIntent().getIntExtra("tag", -1);

		getView();
		setOnClickListener();

	}

	private void getView() {
		header = (Header) findViewById(R.id.header);
		if (isFirst) {
			header.setHeaderText("填写会员信息");
		} else {
			header.setHeaderText("修改会员信息");
		}

		header.setRightText("保存");

		checkboxLin = ((LinearLayout) this.findViewById(R.id.checkbox_lin));

		checkboxLin.setVisibility(View.VISIBLE);
		setCheckBoxId(groupId, id);
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);

		if (v.getId() == R.id.new_share) {// 保存
			submit();
		} else if (v.getId() == R.id.new_back) {// 返回
			finish();
		}
	}

	private void submit() {
		// Joining must run first because submitCheckBox only inspects the joined strings, which
		// stay empty while nothing is ticked.
		getCheckBoxSelect();
		submitCheckBox();

	}

	/**
	 * Describe : 把选中的checkBox 内容id 和 info返回页面
	 */
	private void submitCheckBox() {
		if (!TextUtils.isEmpty(selectTag) && !TextUtils.isEmpty(selectInfo)) {
			Intent intent = new Intent();
			// With groupId -1 the result is still set, but the intent carries no extras.
			if (groupId != -1) {
				intent.putExtra("info", selectInfo);
				intent.putExtra("tag", selectTag);
			}
			Common.println("selectTag:" + selectTag);
			Common.println("selectInfo:" + selectInfo);
			setResult(modifyTag, intent);
			finish();
		} else {
			Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT).show();
		}


	}

	private void setCheckBoxId(int checkBoxId, String ids) {
		List<String> list = ModifyVipCardUtil.getInfo(checkBoxId);
		for (int i = 0; i < list.size(); i++) {
			View raidoView = LayoutInflater.from(ModifyXyhVipCardInfoItemActivity.this).inflate(R.layout.modify_vip_card_info_dialog_item,
					null);
			RadioButton radio = (RadioButton) raidoView.findViewById(R.id.radio);
			final CheckBox cb = (CheckBox) raidoView.findViewById(R.id.checkbox);

			radio.setVisibility(View.GONE);
			cb.setVisibility(View.VISIBLE);
			// Every entry must contain "#": s[0] becomes the box's tag (the id) and s[1] its
			// visible label.
			String[] s = list.get(i).split("#");
			cb.setTag(s[0]);
			cb.setText(s[1]);

			checkboxLin.addView(raidoView);

			// The listener is attached before setCheckBoxSelect, so pre-ticking a box fires it and
			// puts that tag and label into the lists; in the other order pre-ticked items would be
			// missing from the result.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {

						selectTagList.add(cb.getTag().toString());
						selectInfoList.add(cb.getText().toString());

					} else {
						// List.remove(Object) drops the first equal string. Example: tick "2" then
						// "5", untick "2" leaves the lists as ["5"].
						selectTagList.remove(cb.getTag().toString());
						selectInfoList.remove(cb.getText().toString());
					}
				}
			});
			setCheckBoxSelect(cb, cb.getTag().toString(), cb.getText().toString(), ids);
		}
	}

	/**
	 * The joined strings are built with +=, so they hold whatever getCheckBoxSelect has appended
	 * so far; the two lists keep tick order.
	 */
	private String selectTag = "";
	private String selectInfo = "";
	List<String> selectTagList = new ArrayList<String>();
	List<String> selectInfoList = new ArrayList<String>();

	/**
	 * Describe : 设置选中的checkBox
	 * 
	 * @param checkBoxSelectIds 以";"分隔的已选id
	 */
	private void setCheckBoxSelect(CheckBox cb, String tag, String info, String checkBoxSelectIds) {
		// Example: ids "2;5" and an entry with tag "5" gets ticked; a null or empty ids string
		// leaves every box unticked.
		if (!TextUtils.isEmpty(checkBoxSelectIds)) {
			String[] str = checkBoxSelectIds.split(";");
			for (int i = 0; i < str.length; i++) {
				if (tag.equals(str[i])) {
					cb.setChecked(true);
					cb.setTag(tag);
					cb.setText(info);
				}
			}
		}
	}

	/**
	 * Describe : 拼接checkBox选中的id和info
	 */
	private void getCheckBoxSelect() {
		// Example: tags ["2","5"] and labels ["A","B"] give selectTag "2;5" and selectInfo "A,B";
		// no separator follows the last item.
		for (int i = 0; i < selectTagList.size(); i++) {
			if (i == selectTagList.size() - 1) {
				selectTag += selectTagList.get(i);
			} else {
				selectTag += selectTagList.get(i) + ";";
			}
		}

		for (int i = 0; i < selectInfoList.size(); i++) {
			if (i == selectInfoList.size() - 1) {
				selectInfo += selectInfoList.get(i);
			} else {
				selectInfo += selectInfoList.get(i) + ",";
			}
		}
	}
}
