/*
 * Checked exception signalling that the HttpTaskClient was already released, with a fixed message.
 */
package com.garvotro.lib.httpBase;

public class HttpClientShutdownException extends Exception
{
	private static final long serialVersionUID = 1L;

	public HttpClientShutdownException()
    {
		super("HttpTaskClient aldready Released");
    }
}
