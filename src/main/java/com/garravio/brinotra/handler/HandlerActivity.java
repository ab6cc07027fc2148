package com.garravio.brinotra.handler;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.IHandler;
import com.garravio.brinotra.util.MyHandler;

/**
 * 自定义MyHandler的Activity
 */
public abstract class HandlerActivity extends BaseActivity implements IHandler {

    /** MyHandler */
    protected MyHandler<HandlerActivity> handler = new MyHandler<HandlerActivity>(this);
}
