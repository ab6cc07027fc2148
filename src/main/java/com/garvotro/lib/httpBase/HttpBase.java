/*
 * Shared string constants for HTTP requests: the UTF-8 charset name and an empty value.
 */
package com.garvotro.lib.httpBase;

public class HttpBase
{
	/** 网络请求时编码字段 */
	public static final String KEncoding_utf8 = "utf-8";
	
	/** 网络请求时空值字段 */
	public static final String KEmptyValue = "";
}
