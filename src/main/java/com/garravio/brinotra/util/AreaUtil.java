/*
 * Shows a bottom-anchored, full-width dialog in which the user picks a three-level region, and
 * reports each pick as codes plus names. init must run first: it inflates the area layout, wires
 * the CityPicker callback and the confirm button, and sets the listener, which shareDialog and
 * setDefauleInfo then rely on. Every picker change flows into the six stored fields, the
 * hyphen-joined summary text and the listener. pickerDialog builds a second picker from JSON data
 * and reports through its own listener argument. Both paths share the single dialog field.
 */
package com.garravio.brinotra.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.areaPicker.CityPicker;
import com.garravio.brinotra.widget.areaPicker.MultilevelLinkagePicker;

import org.json.JSONObject;

public class AreaUtil {
	private Context context;
	/**
	 * Created by whichever of shareDialog or pickerDialog runs first. Both reuse it afterwards, so
	 * only that first creation calls addContentView.
	 */
	private Dialog dialog = null;
	private View viewDialog;
	private CityPicker cityPicker;
	private TextView areaText, areaSelect;
	/**
	 * Assigned only in pickerDialog, so setText does nothing until that method has run.
	 */
	private TextView textView;
	private OnItemChangeListener listener;
	public AreaUtil(Context context) {
		this.context = context;
	}

	/**
	 * The arguments come in level order, first, second and third, with the three codes before the
	 * three names.
	 */
	public interface OnItemChangeListener {
		public void onChange(String provinceCodeStr, String cityCodeStr, String counyCodeStr, String provinceNameStr, String cityNameStr, String counyNameStr);
	}
	
	/**
	 * Hold the last reported selection and start empty. The picker callback and shareDialog
	 * overwrite all six; setDefauleInfo overwrites only the codes.
	 */
	private String provinceCodeStr = "";
	private String cityCodeStr = "";
	private String counyCodeStr = "";
	private String provinceNameStr = "";
	private String cityNameStr = "";
	private String counyNameStr = "";
	
	/**
	 * Inflates a new layout on each call, so calling it again replaces the picker and views that
	 * shareDialog will show if the dialog has not yet been created.
	 */
	public void init(OnItemChangeListener listener) {
		this.listener = listener;
		viewDialog = LayoutInflater.from(context).inflate(R.layout.area_dialog, null);
		cityPicker = (CityPicker)viewDialog.findViewById(R.id.citypicker);
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			
			@Override
			public void selected(String provinceCodeStr, String cityCodeStr, String counyCodeStr, String provinceNameStr, String cityNameStr, String counyNameStr) {
				AreaUtil.this.provinceCodeStr = provinceCodeStr;
				AreaUtil.this.cityCodeStr = cityCodeStr;
				AreaUtil.this.counyCodeStr = counyCodeStr;
				AreaUtil.this.provinceNameStr = provinceNameStr;
				AreaUtil.this.cityNameStr = cityNameStr;
				AreaUtil.this.counyNameStr = counyNameStr;
				
				// The summary joins the three names with hyphens, e.g. names A, B and C give
				// "A-B-C".
				areaText.setText(AreaUtil.this.provinceNameStr + "-" + AreaUtil.this.cityNameStr + "-" + AreaUtil.this.counyNameStr);
				// The listener fires on every picker change, not only when the user confirms.
				listener.onChange(AreaUtil.this.provinceCodeStr,AreaUtil.this.cityCodeStr, AreaUtil.this.counyCodeStr, AreaUtil.this.provinceNameStr,AreaUtil.this.cityNameStr,AreaUtil.this.counyNameStr);
				System.out.println(":provinceCodeStr:"+provinceCodeStr+":cityCodeStr:"+cityCodeStr+":counyCodeStr:"+counyCodeStr+":provinceNameStr:"+provinceNameStr+":cityNameStr:"+cityNameStr+":counyNameStr:"+counyNameStr);
			}
		});

		areaText = (TextView)viewDialog.findViewById(R.id.area_text);
		areaSelect = (TextView)viewDialog.findViewById(R.id.area_select);
		areaSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the stored values again and then closes the dialog. This button is only
				// visible once shareDialog has created and shown the dialog.
				listener.onChange(provinceCodeStr,cityCodeStr, counyCodeStr, provinceNameStr,cityNameStr,counyNameStr);
				dialog.dismiss();
			}
		});
	}

	public void shareDialog() {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.FullScreenDialog);
			// The content view fills its parent, while the window itself is sized to
			// Common.getWidth(context) wide and WRAP_CONTENT tall, and sits at the bottom.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.addContentView(viewDialog, layoutParams);
			dialog.getWindow().setLayout(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back dismisses the dialog, and returning false still lets the default key
					// handling run.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}
		dialog.show();
		
		// These values are read after show so that the fields, summary and listener reflect what
		// the picker currently displays, even if the user never changes it.
		provinceCodeStr = cityPicker.getProvinceCode();
		cityCodeStr = cityPicker.getCityCode();
		counyCodeStr = cityPicker.getCounyCode();
		provinceNameStr = cityPicker.getProvinceName();
		cityNameStr = cityPicker.getCityName();
		counyNameStr = cityPicker.getCounyName();
		
		areaText.setText(provinceNameStr + "-" + cityNameStr + "-" + counyNameStr);
		// Each call to shareDialog therefore reports once, in addition to any reports made by the
		// picker callback.
		listener.onChange(provinceCodeStr,cityCodeStr, counyCodeStr, provinceNameStr,cityNameStr,counyNameStr);
		System.out.println(":provinceCodeStr:"+provinceCodeStr+":cityCodeStr:"+cityCodeStr+":counyCodeStr:"+counyCodeStr+":provinceNameStr:"+provinceNameStr+":cityNameStr:"+cityNameStr+":counyNameStr:"+counyNameStr);
	}
	
	/**
	 * Only the codes are stored here. The names keep their old values until the picker reports or
	 * shareDialog reads them. Needs init first, since it calls cityPicker.
	 */
	public void setDefauleInfo(String provinceCodeStr,String cityCodeStr,String counyCodeStr){
		this.provinceCodeStr = provinceCodeStr;
		this.cityCodeStr = cityCodeStr;
		this.counyCodeStr = counyCodeStr;
		cityPicker.init(provinceCodeStr, cityCodeStr, counyCodeStr);
	}
	
	public void setText(String str){
		if(textView != null){
			textView.setText(str);			
		}
	}
	/**
	 * Inflates a fresh picker layout on each call, and reports through the listener passed in
	 * rather than the one stored by init.
	 */
	public void pickerDialog(JSONObject json,final OnItemChangeListener listener){
		Common.println("pickerDialog:"+json);
		View pickerView = LayoutInflater.from(context).inflate(R.layout.picker_dialog, null);
		LinearLayout pickerLin = (LinearLayout)pickerView.findViewById(R.id.picker_lin);
		TextView submit = (TextView)pickerView.findViewById(R.id.area_select);
		textView = (TextView)pickerView.findViewById(R.id.area_text);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirm button only dismisses, because values have already gone to the
				// listener from the selected callback.
				dialog.dismiss();
			}
		});
		if (dialog == null) {
			dialog = new Dialog(context, R.style.FullScreenDialog);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.addContentView(pickerView, layoutParams);
			dialog.getWindow().setLayout(Common.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}
		dialog.show();
		
		// A null argument, or one that serializes to an empty object "{}", shows a toast instead
		// of building a picker.
		if(json != null && !json.toString().equals("{}")){
			MultilevelLinkagePicker picker = new MultilevelLinkagePicker(context, json);
			picker.init(new MultilevelLinkagePicker.OnSelectingListener() {
				
				@Override
				public void selected(String provinceCode, String cityCode, String counyCode, String provinceName, String cityName, String counyName) {
					Common.println("provinceCode:"+provinceCode+":cityCode:"+cityCode+":counyCode:"+counyCode+":provinceName:"+provinceName+":cityName:"+cityName+":counyName:"+counyName);
					listener.onChange(provinceCode, cityCode, counyCode, provinceName, cityName, counyName);
					Common.println("provinceCode:"+provinceCode+":cityCode:"+cityCode+":counyCode:"+counyCode+":provinceName:"+provinceName+":cityName:"+cityName+":counyName:"+counyName);
				}
			});
			// The generated picker view is appended inside the picker_lin container of this call's
			// layout.
			pickerLin.addView(picker.getView());
		}else{
			Toast.makeText(context, "联动数据异常", Toast.LENGTH_LONG).show();
		}
	}
}
