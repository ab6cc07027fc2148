/*
 * Response type that HttpTask fills with the body as plain text through setDataFromText.
 */
package com.garvotro.lib.httpBase;

/**
 * 返回String文本方法
 */

public interface HttpTaskTextResponse extends HttpTaskResponse
{
	public void setDataFromText(String text);
}
