/*
 * A checked exception with a fixed message and no cause, so callers have to declare or catch it.
 */
package com.garvotro.lib.httpBase;

/**
 * Signals a request started while the device has no usable network.
 */
public class NetworkDisableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkDisableException() {
		super("network disabled");
	}
}
