/* Part of the stand-in for the indoor positioning service (see LocationService): a listener registered twice. */
package com.garvotro.loc.exception;

public class DuplicateRegisterLocationChangedListener extends Exception {
	private static final long serialVersionUID = 1L;

	public DuplicateRegisterLocationChangedListener() {
		super("location listener already registered");
	}
}
