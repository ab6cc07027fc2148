/*
 * Shows one promotion ticket card with its texts, shop logo, tag image and clickable action area,
 * all inside an inflated layout. setTicketType stores a colour and drawable palette in fields and
 * then calls setTicketBackground, which paints every part from those fields. The text and click
 * setters act directly on the child views and can be called in any order after construction.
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

public class PromotionDetailsTicket extends LinearLayout {

	private Context context;
	private View view;
	private View bgTop, bgCenter, bgBottom, ticketAction;
	/**
	 * Palette written by setTicketType and read only by setTicketBackground. The values persist
	 * between calls, so input that matches no branch repaints with the previous palette, or with
	 * zeros before the first match.
	 */
	private int bgTopDrawable, bgBottomDrawable, bgCenterColor, textColor,
			ticketStateColor, ticketTagImg;
	private TextView ticketName, shopName, ticketTime, ticketState,
			ticketNumber;
	private NetworkImageView shopLogo;
	private ImageView ticketTag;

	public PromotionDetailsTicket(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout is inflated with a null root and then attached with addView, so the layout_
		// attributes on the XML root are not applied.
		view = LayoutInflater.from(context).inflate(
				R.layout.promotion_details_ticket, null);
		bgTop = view.findViewById(R.id.bg_top);
		bgCenter = view.findViewById(R.id.bg_center);
		bgBottom = view.findViewById(R.id.bg_bottom);
		ticketName = (TextView) view.findViewById(R.id.ticket_name);
		shopName = (TextView) view.findViewById(R.id.shop_name);
		ticketTime = (TextView) view.findViewById(R.id.ticket_time);
		ticketState = (TextView) view.findViewById(R.id.ticket_state);
		ticketNumber = (TextView) view.findViewById(R.id.ticket_number);
		ticketTag = (ImageView) view.findViewById(R.id.ticket_tag);
		shopLogo = (NetworkImageView) view.findViewById(R.id.shop_logo);
		ticketAction = view.findViewById(R.id.ticket_action);
		addView(view);
	}

	public View getTicketView() {
		return view;
	}

	/**
	 * @param type
	 *            券类型 0-4
	 * @param usable
	 *            0:不可用 1:可使用
	 */
	public void setTicketType(int type, int usable) {
		// usable 1 makes the action area clickable and gives the ticket white text and a per-type
		// palette. usable 0 makes it unclickable and greys the ticket. Any other value leaves both
		// clickability and the palette unchanged.
		if (usable == 1) {
			ticketAction.setClickable(true);
			textColor = context.getResources().getColor(R.color.white_text);

			// Types 0 and 3 share the pink colours and backgrounds and differ only in their tag
			// image, while types 1, 2 and 4 each have their own colours.
			if (type == 0) {
				bgCenterColor = context.getResources().getColor(
						R.color.ticket_pink);
				ticketStateColor = context.getResources().getColor(
						R.color.ticket_dark_pink);
				bgTopDrawable = R.drawable.bg_pink_top;
				bgBottomDrawable = R.drawable.bg_pink_bottom;
				ticketTagImg = R.drawable.ic_yhq_tag;

			} else if (type == 1) {
				bgCenterColor = context.getResources().getColor(
						R.color.ticket_blue);
				ticketStateColor = context.getResources().getColor(
						R.color.ticket_dark_blue);
				bgTopDrawable = R.drawable.bg_blue_top;
				bgBottomDrawable = R.drawable.bg_blue_bottom;
				ticketTagImg = R.drawable.ic_tyq_tag;

			} else if (type == 2) {
				bgCenterColor = context.getResources().getColor(
						R.color.ticket_yellow);
				ticketStateColor = context.getResources().getColor(
						R.color.ticket_dark_yellow);
				bgTopDrawable = R.drawable.bg_yellow_top;
				bgBottomDrawable = R.drawable.bg_yellow_bottom;
				ticketTagImg = R.drawable.ic_dhq_tag;

			} else if (type == 3) {
				bgCenterColor = context.getResources().getColor(
						R.color.ticket_pink);
				ticketStateColor = context.getResources().getColor(
						R.color.ticket_dark_pink);
				bgTopDrawable = R.drawable.bg_pink_top;
				bgBottomDrawable = R.drawable.bg_pink_bottom;
				ticketTagImg = R.drawable.ic_djq_tag;

			} else if (type == 4) {
				bgCenterColor = context.getResources().getColor(
						R.color.ticket_green);
				ticketStateColor = context.getResources().getColor(
						R.color.ticket_dark_green);
				bgTopDrawable = R.drawable.bg_green_top;
				bgBottomDrawable = R.drawable.bg_green_bottom;
				ticketTagImg = R.drawable.ic_zkq_tag;

			}
		} else if (usable == 0) {
			// Every disabled type gets the same grey backgrounds and white state text; only the
			// tag switches to the type's dis variant below.
			ticketAction.setClickable(false);
			bgCenterColor = context.getResources().getColor(R.color.ticket_grey);
			ticketStateColor = context.getResources().getColor(
					R.color.white_text);
			textColor = context.getResources().getColor(R.color.white_text);
			bgTopDrawable = R.drawable.bg_grey_top;
			bgBottomDrawable = R.drawable.bg_grey_bottom;

			if (type == 0) {
				ticketTagImg = R.drawable.ic_yhq_dis_tag;
			} else if (type == 1) {
				ticketTagImg = R.drawable.ic_tyq_dis_tag;
			} else if (type == 2) {
				ticketTagImg = R.drawable.ic_dhq_dis_tag;
			} else if (type == 3) {
				ticketTagImg = R.drawable.ic_djq_dis_tag;
			} else if (type == 4) {
				ticketTagImg = R.drawable.ic_zkq_dis_tag;
			}
		}
		// Runs on every call, including unmatched input, so the views always show the cached
		// fields.
		setTicketBackground();
	}

	private void setTicketBackground() {
		ticketState.setTextColor(ticketStateColor);

		ticketName.setTextColor(textColor);
		shopName.setTextColor(textColor);
		ticketTime.setTextColor(textColor);
		ticketNumber.setTextColor(textColor);

		bgCenter.setBackgroundColor(bgCenterColor);
		bgTop.setBackgroundResource(bgTopDrawable);
		bgBottom.setBackgroundResource(bgBottomDrawable);
		ticketTag.setImageResource(ticketTagImg);

		// Called after setBackgroundResource so the helper gets the newly assigned top and bottom
		// backgrounds; the centre has a plain colour and is not passed.
		FixRepeat.fixBackgroundRepeat(bgTop);
		FixRepeat.fixBackgroundRepeat(bgBottom);
	}

	/**
	 * View.setOnClickListener also marks the view clickable, so calling this after
	 * setTicketType(type, 0) makes the ticket clickable again.
	 */
	public void setTicketClick(OnClickListener click) {
		ticketAction.setOnClickListener(click);
	}

	public void setTicketClickOFF() {
		ticketAction.setClickable(false);
	}

	public void setTicketClickON() {
		ticketAction.setClickable(true);
	}

	public void setTicketName(String ticketNameString) {
		ticketName.setText(ticketNameString);
	}

	public void setShopLogo(Bitmap bitmap) {
		shopLogo.setImageBitmap(bitmap);
	}

	public NetworkImageView getShopLogo() {
		return shopLogo;
	}

	public void setShopName(String shopNameString) {
		shopName.setText(shopNameString);
	}

	public void setTicketTime(String ticketTimeString) {
		// The argument is appended to a fixed label, so callers pass only the value and not the
		// label.
		ticketTime.setText("有效期至" + ticketTimeString);
	}

	public void setTicketSate(String ticketStateString) {
		ticketState.setText(ticketStateString);
	}

	public void setTicketNumber(String ticketNumberString) {
		ticketNumber.setText(ticketNumberString);
	}

	public void setTicketNumberVisibility(boolean isVisibility) {
		if (isVisibility) {
			ticketNumber.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the number line gives up its space in the card.
			ticketNumber.setVisibility(View.GONE);
		}
	}

}
