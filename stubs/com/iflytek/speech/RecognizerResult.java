/* Stand-in for the iFlytek speech SDK's recognition result (the SDK can't be had here): a piece of recognised text. */
package com.iflytek.speech;

public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
