/*
 * A compound view that inflates a ticket layout, keeps references to its parts and recolours them
 * by ticket type and by whether the ticket is still valid. setTicketType chooses colour values and
 * drawable ids into fields, then calls setTicketBackground, which pushes those fields onto the
 * child views. The fields are the only state passed between the two steps. The other setters write
 * text, the logo, its tag and listener, and the stamp straight onto the inflated children, in any
 * order after construction.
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
import com.android.volley.toolbox.NetworkImageView;

public class MyPreferentialTicket extends LinearLayout{

	private Context context;
	private View view;
	private View ticketLine,bgTop,bgCenter,bgBottom;
	private TextView ticketName,shopName,ticketTime;
	private ImageView ticketTag,ticketStamp;
	private	NetworkImageView shopLogo;
	
	/**
	 * Colours and drawable ids chosen by setTicketType and applied by setTicketBackground; each is
	 * 0 until setTicketType assigns it.
	 */
	private int bgTopDrawable,bgBottomDrawable,bgCenterColor,lineDrawable,textColor,ticketTagImg;
	
	public MyPreferentialTicket(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with a null parent, so the XML root's layout params are not applied; the tree
		// is then added as this LinearLayout's single child.
		view = LayoutInflater.from(context).inflate(R.layout.my_preferential_item, null);
		ticketLine = view.findViewById(R.id.ticket_line);
		bgTop = view.findViewById(R.id.bg_top);
		bgCenter = view.findViewById(R.id.bg_center);
		bgBottom = view.findViewById(R.id.bg_bottom);
		ticketName = (TextView) view.findViewById(R.id.ticket_name);
		shopName = (TextView) view.findViewById(R.id.shop_name);
		ticketTime = (TextView) view.findViewById(R.id.ticket_time);
		ticketTag = (ImageView) view.findViewById(R.id.ticket_tag);
		ticketStamp = (ImageView) view.findViewById(R.id.ticket_stamp);
		shopLogo = (NetworkImageView) view.findViewById(R.id.shop_logo);
		addView(view);
	}
	
	/**
	 * With isDate true, types 0 to 4 each pick their own colour set and tag; 0 and 3 share the
	 * pink backgrounds and differ only in tag. With isDate false every type gets the grey
	 * backgrounds and a "dis" tag. Any other type keeps the previous values of the fields that
	 * branch does not set, or 0 on the first call, and still applies them.
	 */
	public void setTicketType(int type,boolean isDate){
		if(isDate){
			textColor =  context.getResources().getColor(R.color.white_text);
			if(type==0){
				bgCenterColor = context.getResources().getColor(R.color.ticket_pink);
				bgTopDrawable = R.drawable.bg_pink_top;
				bgBottomDrawable = R.drawable.bg_pink_bottom;
				lineDrawable = R.drawable.bg_ticket_pink_line;
				ticketTagImg = R.drawable.ic_yhq_tag;
			}else if(type==1){
				bgCenterColor = context.getResources().getColor(R.color.ticket_blue);
				bgTopDrawable = R.drawable.bg_blue_top;
				bgBottomDrawable = R.drawable.bg_blue_bottom;
				lineDrawable = R.drawable.bg_ticket_blue_line;
				ticketTagImg = R.drawable.ic_tyq_tag;
			}else if(type==2){
				bgCenterColor = context.getResources().getColor(R.color.ticket_yellow);
				bgTopDrawable = R.drawable.bg_yellow_top;
				bgBottomDrawable = R.drawable.bg_yellow_bottom;
				lineDrawable = R.drawable.bg_ticket_yellow_line;
				ticketTagImg = R.drawable.ic_dhq_tag;
			}else if(type==3){
				bgCenterColor = context.getResources().getColor(R.color.ticket_pink);
				bgTopDrawable = R.drawable.bg_pink_top;
				bgBottomDrawable = R.drawable.bg_pink_bottom;
				lineDrawable = R.drawable.bg_ticket_pink_line;
				ticketTagImg = R.drawable.ic_djq_tag;
			}else if(type==4){
				bgCenterColor = context.getResources().getColor(R.color.ticket_green);
				bgTopDrawable = R.drawable.bg_green_top;
				bgBottomDrawable = R.drawable.bg_green_bottom;
				lineDrawable = R.drawable.bg_ticket_green_line;
				ticketTagImg = R.drawable.ic_zkq_tag;
			}
		}else{
			// Text colour is the same resource in both branches; only backgrounds and tag change
			// with validity.
			textColor =  context.getResources().getColor(R.color.white_text);
			bgCenterColor = context.getResources().getColor(R.color.ticket_grey);
			bgTopDrawable = R.drawable.bg_grey_top;
			bgBottomDrawable = R.drawable.bg_grey_bottom;
			lineDrawable = R.drawable.bg_ticket_grey_line;
			if(type==0){
				ticketTagImg = R.drawable.ic_yhq_dis_tag;
			}else if(type==1){
				ticketTagImg = R.drawable.ic_tyq_dis_tag;
			}else if(type==2){
				ticketTagImg = R.drawable.ic_dhq_dis_tag;
			}else if(type==3){
				ticketTagImg = R.drawable.ic_djq_dis_tag;
			}else if(type==4){
				ticketTagImg = R.drawable.ic_zkq_dis_tag;
			}
		}
		setTicketBackground();
	}
	
	private void setTicketBackground(){
		ticketName.setTextColor(textColor);
		shopName.setTextColor(textColor);
		ticketTime.setTextColor(textColor);
		bgCenter.setBackgroundColor(bgCenterColor);
		bgTop.setBackgroundResource(bgTopDrawable);
		bgBottom.setBackgroundResource(bgBottomDrawable);
		ticketTag.setImageResource(ticketTagImg);
		ticketLine.setBackgroundResource(lineDrawable);
		// Run after the new background resources are assigned, on the three views whose
		// backgrounds were just replaced.
		FixRepeat.fixBackgroundRepeat(bgTop);
		FixRepeat.fixBackgroundRepeat(bgBottom);
		FixRepeat.fixBackgroundRepeat(ticketLine);
	}
	public void setTicketName(String ticketNameString){
		ticketName.setText(ticketNameString);
	}
	public void setLogoTag(Object object){
		shopLogo.setTag(object);
	}
	public void setShopLogo(Bitmap bitmap){
		shopLogo.setImageBitmap(bitmap);
	}
	/**
	 * Returns the logo view itself, so callers can act on it beyond these setters.
	 */
	public NetworkImageView getLogoImg(){
		return shopLogo;
	}
	public void setLogoClickListener(OnClickListener listener){
		shopLogo.setOnClickListener(listener);
	}
	public void setShopName(String shopNameString){
		shopName.setText(shopNameString);
	}
	public void setTicketTime(String ticketTimeString){
		ticketTime.setText(ticketTimeString);
	}
	/**
	 * Makes the stamp visible as well as setting its image; nothing in this class hides it again.
	 */
	public void setStamp(int resourcesId){
		ticketStamp.setVisibility(View.VISIBLE);
		ticketStamp.setImageResource(resourcesId);
	}
}
