/*
 * A larger ticket view with a QR code area, recoloured by ticket type through the same two steps:
 * setTicketType stores colour and drawable ids in fields, and setTicketBackground applies them to
 * the inflated children. It has no top background and no grey variant. Applying a type also makes
 * the tag image visible. The remaining setters write text, the QR number and the QR bitmap
 * directly, and two methods hide the QR image or the whole time row.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.FixRepeat;

public class MyPreferentialTicketBig extends LinearLayout {
	
	private Context context;
	/**
	 * Carried from setTicketType to setTicketBackground; each is 0 until first assigned.
	 */
	private int bgBottomDrawable,bgCenterColor,lineDrawable,textColor,ticketTagImg;
	
	private View view;
	private View ticketLine,bgCenter,bgBottom,ticketTimeLayout;
	private TextView ticketQrNumber,ticketName,shopName,ticketTime;
	private ImageView ticketTag,ticketQrImg;
	
	public MyPreferentialTicketBig(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context)
				.inflate(R.layout.my_preferential_ticket_big, null);
		ticketLine = view.findViewById(R.id.ticket_line);
		bgCenter = view.findViewById(R.id.bg_center);
		bgBottom = view.findViewById(R.id.bg_bottom);
		ticketTimeLayout = view.findViewById(R.id.ticket_time_layout);
		ticketQrNumber = (TextView) view.findViewById(R.id.ticket_qr_number);
		ticketName = (TextView) view.findViewById(R.id.ticket_name);
		shopName = (TextView) view.findViewById(R.id.shop_name);
		ticketTime = (TextView) view.findViewById(R.id.ticket_time);
		ticketTag = (ImageView) view.findViewById(R.id.ticket_tag);
		ticketQrImg = (ImageView) view.findViewById(R.id.ticket_qr);
		addView(view);
	}
	
	/**
	 * Types 0 to 4 map to pink, blue, yellow, pink and green with the large "_l" tag variants; any
	 * other value keeps the previous ids, or 0 on the first call, and re-applies them.
	 */
	public void setTicketType(int type) {	
		textColor = context.getResources().getColor(R.color.white_text);
		if (type == 0) {
			bgCenterColor = context.getResources().getColor(R.color.ticket_pink);
			bgBottomDrawable = R.drawable.bg_pink_bottom;
			lineDrawable = R.drawable.bg_ticket_pink_line;
			ticketTagImg = R.drawable.ic_yhq_tag_l;
		} else if (type == 1) {
			bgCenterColor = context.getResources().getColor(R.color.ticket_blue);
			bgBottomDrawable = R.drawable.bg_blue_bottom;
			lineDrawable = R.drawable.bg_ticket_blue_line;
			ticketTagImg = R.drawable.ic_tyq_tag_l;
		} else if (type == 2) {
			bgCenterColor = context.getResources().getColor(R.color.ticket_yellow);
			bgBottomDrawable = R.drawable.bg_yellow_bottom;
			lineDrawable = R.drawable.bg_ticket_yellow_line;
			ticketTagImg = R.drawable.ic_dhq_tag_l;
		} else if (type == 3) {
			bgCenterColor = context.getResources().getColor(R.color.ticket_pink);
			bgBottomDrawable = R.drawable.bg_pink_bottom;
			lineDrawable = R.drawable.bg_ticket_pink_line;
			ticketTagImg = R.drawable.ic_djq_tag_l;
		} else if (type == 4) {
			bgCenterColor = context.getResources().getColor(R.color.ticket_green);
			bgBottomDrawable = R.drawable.bg_green_bottom;
			lineDrawable = R.drawable.bg_ticket_green_line;
			ticketTagImg = R.drawable.ic_zkq_tag_l;
		}
		setTicketBackground();
	}
	private void setTicketBackground(){
		ticketName.setTextColor(textColor);
		shopName.setTextColor(textColor);
		ticketTime.setTextColor(textColor);
		bgCenter.setBackgroundColor(bgCenterColor);
		bgBottom.setBackgroundResource(bgBottomDrawable);
		ticketTag.setImageResource(ticketTagImg);
		// Set visible on every apply, so the tag shows once a type is set, whatever its starting
		// visibility in the layout.
		ticketTag.setVisibility(VISIBLE);
		ticketLine.setBackgroundResource(lineDrawable);
		FixRepeat.fixBackgroundRepeat(ticketLine);
		FixRepeat.fixBackgroundRepeat(bgBottom);
	}
	public void setTicketName(String ticketNameString){
		ticketName.setText(ticketNameString);
	}
	public void setQrNumber(String QrNumber){
		ticketQrNumber.setText(QrNumber);
	}
	public void setShopName(String shopNameString){
		shopName.setText(shopNameString);
	}
	public void setTicketTime(String ticketTimeString){
		ticketTime.setText(ticketTimeString);
	}
	public void setTicketQrImg(Bitmap bitmap){
		ticketQrImg.setImageBitmap(bitmap);
	}
	public void setTicketQrImgGone(){
		// GONE also frees the image's space in the layout; nothing here makes it visible again.
		ticketQrImg.setVisibility(View.GONE);
	}
	public void setTicketTimeGone(){
		// Hides the whole time container rather than only the time text.
		ticketTimeLayout.setVisibility(View.GONE);
	}
}
