/*
 * Listener told when the selected Poi changes, receiving the Poi, a Point position and a flag
 * whose meaning the parameter note defines.
 */
package com.garvotro.lib.map.interfaces;

import android.graphics.Point;

import com.garvotro.lib.bean.Poi;

import java.util.EventListener;

public interface OnPoiChangedListener extends EventListener {
    /**
     * @param isSetFocused 标识是否是setFocus()设置的，还是 onClikc()设置的，
     *                       若是setFocus()设置，则返回false。否则返回true。
     */
    void onPoiChanged(Poi poi, Point pos, boolean isSetFocused);
}
