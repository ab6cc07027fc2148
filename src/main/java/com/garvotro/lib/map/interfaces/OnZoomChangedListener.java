/*
 * Zoom callbacks for start, progress and end, each passing begin and target x,y values, plus an
 * end overload with no coordinates.
 */
package com.garvotro.lib.map.interfaces;

public interface OnZoomChangedListener {
    void onZoomStarted(float beginX, float beginY, float targetX, float targetY);
    void onZooming(float beginX, float beginY, float targetX, float targetY);
    void onZoomEnded();
    void onZoomEnded(float beginX, float beginY, float targetX, float targetY);
}
