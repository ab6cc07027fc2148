/*
 * A one-method callback that SMSService calls with the code it finds.
 */
package com.garravio.brinotra.service;

/** Gets the verification code that SMSService read from an incoming SMS. */
public interface OnServiceResultListener {
	void onResult(String code);
}
