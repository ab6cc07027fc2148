/*
 * Route point paired with a direction value. setPointF with a PointF keeps that very object, while
 * the float form makes a new one.
 */
package com.garvotro.lib.bean.map;

import android.graphics.PointF;

/**
 * 导航路线途径点
 */
public class RoutePoint {
    private PointF mPoint;
    private float mDirection;
    
    
    public void setPointF(PointF point) {
        mPoint = point;
    }
    public void setPointF(float x, float y) {
        mPoint = new PointF(x, y);
    }
    public PointF getPoint() {
        return mPoint;
    }

    public void setDirection(float direction) {
        mDirection = direction;
    }
    public float getDirection() {
        return mDirection;
    }
    
}
