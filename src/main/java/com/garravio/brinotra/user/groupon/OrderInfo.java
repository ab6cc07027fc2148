/*
 * Read-only view over one order's JSON. Every getter reads its key on each call with optInt or
 * optString, so a missing key gives 0 or an empty string. The vouchers are built once in the
 * constructor from "cl".
 */
package com.garravio.brinotra.user.groupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A groupon order as the order details answer (GET_GROUPON_MY_ORDER_V2, "d") describes it, with
 * its vouchers ("cl"). Pay status: 1 unpaid, 2 paid, -3 expired.
 */
public class OrderInfo {

	private final JSONObject json;
	/**
	 * Returned as is by getmTicketInfo, so callers share this list and can change it.
	 */
	private final ArrayList<TicketInfo> mTicketInfo = new ArrayList<TicketInfo>();

	public OrderInfo(JSONObject json) {
		this.json = json;
		JSONArray cl = json.optJSONArray("cl");
		// The null check lets an order without "cl" still be built, leaving the voucher list
		// empty.
		for (int i = 0; cl != null && i < cl.length(); i++) {
			mTicketInfo.add(new TicketInfo(cl.optJSONObject(i)));
		}
	}

	public int getOid() {
		return json.optInt("oid");
	}

	public int getGid() {
		return json.optInt("gid");
	}

	public String getNo() {
		return json.optString("no");
	}

	public String getGrouponName() {
		return json.optString("gn");
	}

	public String getImgUrl() {
		return json.optString("pic");
	}

	public String getCreateTime() {
		return json.optString("ct");
	}

	public int getQuantity() {
		return json.optInt("c");
	}

	public String getPhone() {
		return json.optString("mb");
	}

	public String getBuyerName() {
		return json.optString("un");
	}

	public String getTotalPrice() {
		return json.optString("tp");
	}

	public String getSinglePrice() {
		return json.optString("up");
	}

	public String getOriginalPrice() {
		return json.optString("op");
	}

	public int getPayStatus() {
		return json.optInt("s");
	}

	/** 1 when a voucher of the order may still be refunded, else 0. */
	public int getCanRefund() {
		return json.optInt("rf");
	}

	/** Points the order costs when paid with points. */
	public String getPoint() {
		return json.optString("pp");
	}

	/** Points the user has. */
	public String getTotalPoint() {
		return json.optString("tpp");
	}

	public boolean getIsSupportPointPay() {
		// Only the value 1 means points are accepted; 0 or a missing key gives false.
		return json.optInt("spp") == 1;
	}

	public ArrayList<TicketInfo> getmTicketInfo() {
		return mTicketInfo;
	}

	@Override
	public String toString() {
		// Returns the raw JSON text, not a readable summary.
		return json.toString();
	}
}
