/*
 * Validates form input: each field check takes the text and the MyEditText it came from, marks the
 * field as in error with a message and a shared warning icon when the input fails, and returns
 * whether it passed. The name and password checks also clear the field's error on success, while
 * the phone and code checks only ever set it. The two date checks report failure with a short
 * toast instead, using the Context kept from construction. The warning drawable is loaded once in
 * the constructor and reused by every field check.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.MyEditText;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckParams {
	private Drawable warningDrawable;
	private Context context;

	public CheckParams(Context context) {
		this.context = context;
		this.warningDrawable = context.getResources().getDrawable(R.drawable.ic_warning);
		// Bounds are set once to the drawable's minimum size so the same instance can be passed to
		// every setError call below.
		this.warningDrawable.setBounds(0, 0, this.warningDrawable.getMinimumWidth(),this.warningDrawable.getMinimumHeight());
	}
	
	public boolean isPhone(String phone, MyEditText edit) {
		boolean is = true;
		if(!TextUtils.isEmpty(phone)){
			// isPhoneNumber accepts exactly 11 digits starting with 1 whose second digit is 3, 4,
			// 5, 7 or 8. Focus moves only in the empty case, and a valid number leaves any earlier
			// error on the field in place.
			if(!isPhoneNumber(phone)){
				edit.setIsError(true);
				edit.setError("请输入正确的手机号码",warningDrawable);
				is = false;
			}
		}else{
			edit.setIsError(true);
			edit.requestFocus();
			edit.setError("手机号不能为空",warningDrawable);
			is = false;
		}
		return is;
	}
	
	public boolean isPhoneNumber(String mobiles) {
		boolean flag = false;
		try {
			Pattern p = Pattern.compile("^1[34578]\\d{9}$");
			Matcher m = p.matcher(mobiles);
			// A null argument makes matcher throw, and the catch turns that into false.
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 验证邮箱格式
	 */
    public boolean isE_mail(String e_mail) {
    	boolean flag = false;    
		try {
			// The pattern needs a local part of letters, digits, underscore, hyphen or dot. The
			// domain is either a bracketed run of three dotted groups of 1–3 digits or one or more
			// dotted labels. It ends in 2–4 letters or 1–3 digits, with an optional closing
			// bracket.
			Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			Matcher m = p.matcher(e_mail);    
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;

    }
	
	public boolean isPhoneKey(String phoneKey, MyEditText edit) {
		boolean is = true;
		// Any non-empty code passes without clearing an earlier error.
		if(phoneKey == null || phoneKey.equals("")){
			edit.setIsError(true);
			edit.setError("验证码不能为空",warningDrawable);
			is = false;
		}
		return is;
	}
	
	public boolean isName(String name,MyEditText edit){
		boolean is = true;
		if(name != null && !"".equals(name)){
			// The bounds are inclusive and counted in Java chars: 1 char fails, 2 and 20 pass, and
			// 21 fails. Only the length is tested.
			if(name.length() >= 2 && name.length() <= 20){
				edit.setIsError(false);
				edit.setError(null,null);
			}else{
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("数字，字母，下划线和中文，长度为2-20位",warningDrawable);
				is = false;
			}
		}else{
			edit.setIsError(true);
			edit.setError("用户名不能为空", warningDrawable);
			is = false;
		}
		return is;
	}
	
	public boolean isName(String name,MyEditText edit,int min,int max){
		boolean is = true;
		if(name != null && !"".equals(name)){
			// This is the same test with the caller's limits, which are also written into the
			// message; with min 4 and max 16, a 3-char name is rejected.
			if(name.length() >= min && name.length() <= max){
				edit.setIsError(false);
				edit.setError(null,null);
			}else{
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("数字，字母，下划线和中文，长度为" + min + "-" + max + "位",warningDrawable);
				is = false;
			}
		}else{
			edit.setIsError(true);
			edit.setError("用户名不能为空", warningDrawable);
			is = false;
		}
		return is;
	}
	
	public boolean isPwd(String pwd,MyEditText edit){
		boolean is = true;
		if(pwd != null && !"".equals(pwd)){
			// The bounds are inclusive, so 5 chars fail while 6 and 18 pass.
			if(pwd.length() >= 6 && pwd.length() <= 18){
				edit.setIsError(false);
				edit.setError(null,null);
			}else{
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("密码长度应在6-18位之间",warningDrawable);
				is = false;
			}
		}else{
			edit.setIsError(true);
			edit.setError("密码不能为空",warningDrawable);
			is = false;
		}
		return is;
	}
	
	public boolean isPwd(String pwd,MyEditText edit,int min,int max){
		boolean is = true;
		if(pwd != null && !"".equals(pwd)){
			if(pwd.length() >= min && pwd.length() <= max){
				edit.setIsError(false);
				edit.setError(null,null);
			}else{
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("密码长度应在" + min + "-" + max + "位之间",warningDrawable);
				is = false;
			}
		}else{
			edit.setIsError(true);
			edit.setError("密码不能为空",warningDrawable);
			is = false;
		}
		return is;
	}
	
	public boolean isPwd(String pwd,MyEditText edit,int length){
		boolean is = true;
		if(pwd != null && !"".equals(pwd)){
			// Only an exact length passes: with 6, both 5 and 7 chars fail.
			if(pwd.length() == length){
				edit.setIsError(false);
				edit.setError(null,null);
			}else{
				edit.setIsError(true);
				edit.requestFocus();
				edit.setError("密码长度应为" + length + "位",warningDrawable);
				is = false;
			}
		}else{
			edit.setIsError(true);
			edit.setError("密码不能为空",warningDrawable);
			is = false;
		}
		return is;
	}
	
	public boolean checkTime(String time){
		boolean is = false;
		int date = SystemInfoUtil.checkToDate(time);
		// Only a result of 0 or -1 from SystemInfoUtil.checkToDate is rejected; any other value
		// passes.
		if (date != 0 && date != -1) {
			is = true;
		} else {
			Toast.makeText(context, "订餐时间应大于当前时间", Toast.LENGTH_SHORT).show();
		}
		return is;
	}
	
	public boolean checkDate(int selectMonth, int selectDay) {
		boolean is = false;
		// Date.getMonth() is zero-based, so 1 is added before comparing with the one-based
		// selectMonth; getDate() gives the day of the month.
		Date date = new Date();
		// The day is only compared within the current month; in December an earlier month is
		// taken as next year.
		if (selectMonth < date.getMonth() + 1 && date.getMonth() != 11) {
			Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();
		} else {
			// On 15 March, month 2 is rejected and month 3 day 10 is rejected. Month 3 day 15
			// passes because the same day is allowed, and month 4 day 1 passes.
			if (selectMonth == date.getMonth() + 1 && selectDay < date.getDate()) {
				Toast.makeText(context, "请选择正确的日期", Toast.LENGTH_SHORT).show();
			} else {
				is = true;
			}
		}
		return is;
	}
}
