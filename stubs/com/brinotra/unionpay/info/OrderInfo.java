/* Stand-in for the UnionPay wrapper library's order (the library can't be had here): the merchant's order id and time. */
package com.brinotra.unionpay.info;

public class OrderInfo {

	private String merchantOrderId;
	private String merchantOrderTime;

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}
}
