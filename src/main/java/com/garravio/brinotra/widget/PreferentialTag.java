/*
 * A label view that shows a ticket type name on a coloured rounded background chosen by
 * setTicketType.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class PreferentialTag extends LinearLayout {

	
	private TextView ticketType;
	private Context context;
	private View view;
	private int ticketTypeBg;
	
	public PreferentialTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.preferential_tag_view, null);
		ticketType = (TextView) view.findViewById(R.id.tiket_type);
		addView(view);
	}
	
	/**
	 * Types 1 to 4 set both the text and a matching background. Any other value, 0 included,
	 * leaves the text as it was and re-applies the last background id, which is 0 before any valid
	 * call.
	 */
	public void setTicketType(int type){
		if(type==1){
			ticketTypeBg=R.drawable.preferential_blue_radius_3;
			ticketType.setText("体验券");
		}else if(type==2){
			ticketTypeBg=R.drawable.preferential_yellow_radius_3;
			ticketType.setText("兑换券");
		}else if(type==3){
			ticketTypeBg=R.drawable.preferential_pink_radius_3;
			ticketType.setText("代金券");
		}else if(type==4){
			ticketTypeBg=R.drawable.preferential_green_radius_3;
			ticketType.setText("折扣券");
		}
		setTicketBackground();
	}
	private void setTicketBackground(){
		ticketType.setBackgroundResource(ticketTypeBg);
	}
}
