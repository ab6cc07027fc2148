/*
 * Response type that HttpTask fills with the body text, to be parsed as JSON by setDataFromJson.
 */
package com.garvotro.lib.httpBase;

public interface HttpTaskJsonResponse extends HttpTaskResponse
{
	public void setDataFromJson(String jsonText);
}
