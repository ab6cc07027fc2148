package com.garravio.brinotra.handler;

import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.IHandler;
import com.garravio.brinotra.util.MyHandler;

/**
 * 自定义MyHandler的FragmentActivity
 */
public abstract class HandlerFragmentActivity extends BaseFragmentActivity implements IHandler {

    /** MyHandler */
    protected MyHandler<HandlerFragmentActivity> handler = new MyHandler<HandlerFragmentActivity>(this);
}
