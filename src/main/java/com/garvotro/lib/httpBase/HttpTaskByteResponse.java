/*
 * Response type that HttpTask fills with the body as a byte array through setDataFromBytes.
 */
package com.garvotro.lib.httpBase;

public interface HttpTaskByteResponse extends HttpTaskResponse {
    public void setDataFromBytes(byte[] bytes);
}
