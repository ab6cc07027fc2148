/*
 * Thin read-only wrapper over one voucher's JSON. Each getter reads its key on every call, so a
 * missing key gives 0 or an empty string.
 */
package com.garravio.brinotra.user.groupon;

import org.json.JSONObject;

/**
 * One voucher of a groupon order: its code ("v"), use status ("s": 1 valid, 2 used, -1 expired),
 * refund status ("pt": 0 none, 1 refunding, 2 refunded, 3 refund failed) and valid-until date.
 */
public class TicketInfo {

	private final JSONObject json;

	public TicketInfo(JSONObject json) {
		this.json = json;
	}

	public int getCid() {
		return json.optInt("cid");
	}

	public String getVcode() {
		return json.optString("v");
	}

	public int getStatus() {
		return json.optInt("s");
	}

	public int getPayStatus() {
		return json.optInt("pt");
	}

	/**
	 * The "et" value is returned exactly as the server sends it, without parsing.
	 */
	public String getPassTime() {
		return json.optString("et");
	}
}
