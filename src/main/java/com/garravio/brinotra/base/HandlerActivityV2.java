/*
 * Adds to BaseActivityV2 the IHandler contract and a MyHandler built around this activity, which
 * subclasses share through the protected field.
 */
package com.garravio.brinotra.base;

import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.IHandler;
import com.garravio.brinotra.util.MyHandler;

public abstract class HandlerActivityV2 extends BaseActivityV2 implements IHandler{
	private UserActions.UserActionEnum moduleId = null;

	protected MyHandler<HandlerActivityV2> handler = new MyHandler<>(this);

}
