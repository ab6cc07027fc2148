/*
 * Builds a four-step progress header from user_register_title and keeps handles to each step's
 * row, label and number badge. getTitle must run first, since it inflates the layout and assigns
 * every field the other methods use; calling them earlier throws NullPointerException. The info
 * row is shown only when Common.checkMall returns 77, and the number text on later rows is
 * rewritten when a row is hidden. setSelect paints all four steps gray and then colors the chosen
 * one, so at most one step is highlighted at a time.
 */
package com.garravio.brinotra.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class RegisterTitle {
	
	/*控件*/
	private Context context;//上下文
	/**
	 * Step rows; their visibility decides which number setKeyGone writes on the later badges.
	 */
	private LinearLayout inputPhoneLin,inputKeyLin,inputInfoLin,inputPassLin;
	private TextView inputPhone,inputKey,inputInfo,inputPass;
	/**
	 * Number badges; setSelect restyles them, and getTitle and setKeyGone overwrite their text.
	 */
	private TextView inputPhoneNumber,inputKeyNumber,inputInfoNumber,inputPassNumber;
	private View inputPhoneLeft,inputPhoneRight;
	private View inputKeyLeft,inputKeyRight;
	private View inputInfoLeft,inputInfoRight;
	private View inputPassLeft,inputPassRight;
	
	public RegisterTitle(Context context){
		this.context = context;
	}
	
	/**
	 * 获得view
	 */
	public View getTitle(){
		// Inflated without a parent, so the root's XML layout params are not kept; the params set
		// below give it the width from Common.getWidth and wrap-content height instead.
		View view = LayoutInflater.from(context).inflate(R.layout.user_register_title, null);
		inputPhoneLin = (LinearLayout) view.findViewById(R.id.input_phone_lin);
		inputKeyLin = (LinearLayout) view.findViewById(R.id.input_key_lin);
		inputInfoLin = (LinearLayout) view.findViewById(R.id.input_info_lin);
		inputPassLin = (LinearLayout) view.findViewById(R.id.input_pass_lin);
		
		inputPhone = (TextView) view.findViewById(R.id.input_phone);
		inputKey = (TextView) view.findViewById(R.id.input_key);
		inputInfo = (TextView) view.findViewById(R.id.input_info);
		inputPass = (TextView) view.findViewById(R.id.input_pass);
		inputPhoneNumber = (TextView) view.findViewById(R.id.input_phone_number);
		inputKeyNumber = (TextView) view.findViewById(R.id.input_key_number);
		inputInfoNumber = (TextView) view.findViewById(R.id.input_info_number);
		inputPassNumber = (TextView) view.findViewById(R.id.input_pass_number);
		
		inputPhoneLeft = view.findViewById(R.id.input_phone_left);
		inputPhoneRight = view.findViewById(R.id.input_phone_right);
		inputKeyLeft = view.findViewById(R.id.input_key_left);
		inputKeyRight = view.findViewById(R.id.input_key_right);
		inputInfoLeft = view.findViewById(R.id.input_info_left);
		inputInfoRight = view.findViewById(R.id.input_info_right);
		inputPassLeft = view.findViewById(R.id.input_pass_left);
		inputPassRight = view.findViewById(R.id.input_pass_right);
		view.setLayoutParams(new LinearLayout.LayoutParams(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Other malls lose the info row, so the password badge is set to "3" here; the phone and
		// key badges keep their layout text.
		if(Common.checkMall(context) == 77)
			inputInfoLin.setVisibility(View.VISIBLE);
		else{
			inputPassNumber.setText("3");
			inputInfoLin.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * 开卡信息隐藏
	 */
	public void setKeyGone(){
		// Worked example: for a mall other than 77, getTitle already set the password badge to "3"
		// with info hidden, and hiding the key row here sets it to "2"; for mall 77 the info badge
		// becomes "2" and the password badge "3".
		inputKeyLin.setVisibility(View.GONE);
		if(inputInfoLin.getVisibility() == View.VISIBLE){
			inputInfoNumber.setText("2");
			inputPassNumber.setText("3");
		}
		else
			inputPassNumber.setText("2");
	}
	
	/**
	 * Returns a View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
	 */
	public int getKeyVisible(){
		return inputKeyLin.getVisibility();
	}
	
	public int getInfoVisible(){
		return inputInfoLin.getVisibility();
	}
	
	/**
	 * 输入手机号码
	 */
	public void setPhoneSelect(){
		setSelect(1);
	}
	
	/**
	 * 开卡信息
	 */
	public void setKeySelect(){
		setSelect(2);
	}
	
	/**
	 * 输入个人信息
	 */
	public void setInfoSelect(){
		setSelect(3);
	}
	
	/**
	 * 输入密码
	 */
	public void setPassSelect(){
		setSelect(4);
	}
	
	/**
	 * 选择
	 * @param type
	 */
	private void setSelect(int type){
		// Types 1 to 4 map to phone, key, info and password; every step is reset to the gray badge
		// and gray text first, so a type outside 1 to 4 leaves all four gray.
		inputPhoneNumber.setBackgroundResource(R.drawable.gray_box_radius_15);
		inputPhoneNumber.setTextColor(context.getResources().getColor(R.color.text_666666));
		inputPhone.setTextColor(context.getResources().getColor(R.color.text_666666));
		inputKeyNumber.setBackgroundResource(R.drawable.gray_box_radius_15);
		inputKeyNumber.setTextColor(context.getResources().getColor(R.color.text_666666));
		inputKey.setTextColor(context.getResources().getColor(R.color.text_666666));
		inputInfoNumber.setBackgroundResource(R.drawable.gray_box_radius_15);
		inputInfoNumber.setTextColor(context.getResources().getColor(R.color.text_666666));
		inputInfo.setTextColor(context.getResources().getColor(R.color.text_666666));
		inputPassNumber.setBackgroundResource(R.drawable.gray_box_radius_15);
		inputPassNumber.setTextColor(context.getResources().getColor(R.color.text_666666));
		inputPass.setTextColor(context.getResources().getColor(R.color.text_666666));
		if(type == 1){
			inputPhoneNumber.setBackgroundResource(R.drawable.red_radius_15);
			inputPhone.setTextColor(context.getResources().getColor(R.color.text_df380f));
			inputPhoneNumber.setTextColor(context.getResources().getColor(R.color.text_ffffff));
		}
		else if(type == 2){
			inputKeyNumber.setBackgroundResource(R.drawable.red_radius_15);
			inputKey.setTextColor(context.getResources().getColor(R.color.text_df380f));
			inputKeyNumber.setTextColor(context.getResources().getColor(R.color.text_ffffff));
		}
		else if(type == 3){
			inputInfoNumber.setBackgroundResource(R.drawable.red_radius_15);
			inputInfo.setTextColor(context.getResources().getColor(R.color.text_df380f));
			inputInfoNumber.setTextColor(context.getResources().getColor(R.color.text_ffffff));
		}
		else if(type == 4){
			inputPassNumber.setBackgroundResource(R.drawable.red_radius_15);
			inputPass.setTextColor(context.getResources().getColor(R.color.text_df380f));
			inputPassNumber.setTextColor(context.getResources().getColor(R.color.text_ffffff));
		}
		
	}

	
}
