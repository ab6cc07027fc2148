/*
 * Inflates a simpler step header and lets callers mark the phone, info or password step red,
 * relabel the info step or hide it; getTitle must run before any setter, as it assigns the text
 * views.
 */
package com.garravio.brinotra.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class RegisterTitleV3 {
	private Context context;//上下文
	private TextView titlePhone,titleInfo,titleInfoArrow,titlePass;
	
	public RegisterTitleV3(Context context){
		this.context = context;
	}
	
	/**
	 * 得到页面
	 */
	public View getTitle(){
		View view = LayoutInflater.from(context).inflate(R.layout.user_register_title_v3, null);
		titlePhone = (TextView) view.findViewById(R.id.title_phone);
		titleInfo = (TextView) view.findViewById(R.id.title_info);
		titleInfoArrow = (TextView) view.findViewById(R.id.title_info_arrow);
		titlePass = (TextView) view.findViewById(R.id.title_pass);
		return view;
	}
	
	/**
	 * 输入手机号选择
	 */
	public void setPhoneSelect(){
		// The setters only add red and never reset the other steps, so several steps can be red at
		// once.
		titlePhone.setTextColor(context.getResources().getColor(R.color.text_df380f));
	}
	
	/**
	 * 个人信息选择
	 */
	public void setInfoSelect(){
		titleInfo.setTextColor(context.getResources().getColor(R.color.text_df380f));
	}
	
	/**
	 * 设置个人信息文本
	 * @param text
	 */
	public void setInfoText(String text){
		titleInfo.setText(text);
	}
	
	/**
	 * 设置密码选择
	 */
	public void setPassSelect(){
		titlePass.setTextColor(context.getResources().getColor(R.color.text_df380f));
	}
	
	/**
	 * 设置个人信息隐藏
	 */
	public void setTitleInfoGone(){
		titleInfo.setVisibility(View.GONE);
		titleInfoArrow.setVisibility(View.GONE);
		// With the info step and its arrow gone, the password step is relabeled as the second
		// step.
		titlePass.setText("2. 设置密码");
	}
	
	public int getTitleInfoVisibility(){
		return titleInfo.getVisibility();
	}

}
