package com.garravio.brinotra.handler;

import android.support.v4.app.Fragment;

import com.garravio.brinotra.util.IHandler;
import com.garravio.brinotra.util.MyHandler;

/**
 * 自定义MyHandler的Fragment
 */
public abstract class HandlerFragment extends Fragment implements IHandler {

    /** MyHandler */
    protected MyHandler<HandlerFragment> handler = new MyHandler<HandlerFragment>(this);
}
