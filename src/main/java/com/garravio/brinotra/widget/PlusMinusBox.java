/*
 * A quantity stepper: an EditText between minus and plus buttons, held at 1 or more and, once a
 * maximum is set, at most that maximum. The box watches its own text, so every change, whether
 * typed or made by add, remove or the setters, runs onTextChanged. That method refills an empty
 * field with 1, turns the minus button off at 1 or below, and clamps to maxnumber. add and remove
 * do the arithmetic and then report the resulting value to the listener the caller passes in.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class PlusMinusBox extends LinearLayout implements TextWatcher{
	
	private Context context;
	private View view;
	public EditText count;
	private ImageButton remove,add;
	/**
	 * number keeps the last parsed value for restoring non-numeric input; maxnumber -1 means no
	 * upper limit.
	 */
	private int number,maxnumber = -1;
	
	public PlusMinusBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.plus_minus_box, null);
		count = (EditText)view.findViewById(R.id.count);
		remove = (ImageButton)view.findViewById(R.id.remove);
		add = (ImageButton)view.findViewById(R.id.add);
		// Registered in the constructor, before any watcher added through addEditChangedListener,
		// so this box's own checks run first on each change.
		count.addTextChangedListener(this);
		addView(view);
	}
	/**
	 * 添加EditText监听器
	 * @param listener
	 */
	public void addEditChangedListener(TextWatcher listener){
		count.addTextChangedListener(listener);
	}
	/**
	 * 添加-按钮监听器
	 * @param listener
	 */
	public void setMinusClickListener(OnClickListener listener){
		remove.setOnClickListener(listener);
	}
	/**
	 * -按钮 不可点击
	 */
	public void setMinusButtonOFF(){
		// Unclickable, so clicks no longer reach the minus listener; the disabled drawable shows
		// that state.
		remove.setClickable(false);
		remove.setBackgroundResource(R.drawable.btn_subtract_disabled);
	}
	/**
	 * -按钮 可点击
	 */
	public void setMinusButtonON(){
		remove.setClickable(true);
		remove.setBackgroundResource(R.drawable.btn_subtract_style);
	}
	/**
	 * 添加+按钮监听器
	 * @param listener
	 */
	public void setPlusClickListener(OnClickListener listener){
		add.setOnClickListener(listener);
	}
	/**
	 * 获取EditText的值
	 * @return
	 */
	public String getEditTextValue(){
		return count.getText().toString();
	}
	/**
	 * 初始化EditText的值
	 * @param i
	 */
	public void setEditTextValue(int i){
		// setText re-enters onTextChanged, so the limit still applies: with maxnumber 3,
		// setEditTextValue(5) ends as 3.
		count.setText(i+"");
		count.setSelection(count.length());
	}
	/**
	 * 初始化EditText的值，并设置最大值
	 * @param number
	 * @param maxNumber
	 */
	public void setEditTextValue(int number,int maxNumber){
		Common.println("number:"+String.valueOf(number)+":maxNumber:"+String.valueOf(maxNumber));
		// The limit is stored before setText so that it already applies to this value: number 8
		// with maxNumber 5 shows 5 and a toast.
		maxnumber = maxNumber;
		count.setText(number+"");
		count.setSelection(count.length());
	}
	
	public void add(final IPlusMinusBoxInfoListener listener){
		// The watcher may clamp during setText, so the listener gets the text read back
		// afterwards: at 5 with a maximum of 5, adding reports 5.
		count.setText(""+(Integer.parseInt(count.getText().toString())+1));
		listener.PlusMinusBoxInfo(Integer.parseInt(count.getText().toString()));
		count.setSelection(count.length());
	}
	
	public void remove(final IPlusMinusBoxInfoListener listener){
		// At 1 the value stays 1 instead of going to 0; the text is still rewritten, so the
		// watcher runs and the listener is called.
		if(Integer.parseInt(count.getText().toString()) == 1){
			count.setText("1");
		}else{
			count.setText(""+(Integer.parseInt(count.getText().toString())-1));
		}
		listener.PlusMinusBoxInfo(Integer.parseInt(count.getText().toString()));
		count.setSelection(count.length());
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (TextUtils.isEmpty(s)) {
			// Writing "1" re-enters this method with "1", which turns the minus button off.
			setEditTextValue(1);
		}else{
			try {
				number = Integer.parseInt(s.toString());
			} catch (NumberFormatException e) {
				setEditTextValue(number);
				return;
			}
			Common.println("number: "+number+", maxnumber: "+maxnumber);
			if(number<=1){
				setMinusButtonOFF();
			}else{
				setMinusButtonON();
				if(maxnumber == -1)
					return;		
				else if(maxnumber < number){
					// Writing maxnumber re-enters this method with a value that passes the check,
					// so it stops after one round.
					setEditTextValue(maxnumber);
					Toast.makeText(context, "最多选择"+maxnumber+"个", Toast.LENGTH_SHORT).show();
				}			
			}
		}			
	}
	
	/**
	 * Used by add and remove to report the value after the change.
	 */
	public interface IPlusMinusBoxInfoListener{
		void PlusMinusBoxInfo(int number);
	}
}
