/*
 * Response type that HttpTask hands the body as an InputStream through the client's stream
 * callback.
 */
package com.garvotro.lib.httpBase;

import java.io.InputStream;

/**
 * 返回InputStream流方法
 */
public interface HttpTaskStreamResponse extends HttpTaskResponse
{
    public void setDataFromStream(InputStream inputStream);
}
