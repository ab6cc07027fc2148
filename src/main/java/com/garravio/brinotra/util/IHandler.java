/*
 * MyHandler uses this callback to hand each main-thread message to the screen that implements it.
 */
package com.garravio.brinotra.util;

import android.os.Message;

/** A screen that takes the messages of its MyHandler. */
public interface IHandler {
	void getResult(Message msg);
}
