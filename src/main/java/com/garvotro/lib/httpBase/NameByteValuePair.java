package com.garvotro.lib.httpBase;

/**
 * A binary request parameter (an upload's content under its name). HttpTaskRequest only holds a
 * list of them; nothing in the app builds an upload.
 */
public class NameByteValuePair {
}
