/*
 * One leg between two NavNodes, with its length and direction worked out once by MapUtil in the
 * constructor from the nodes' indoor x/y.
 */
package com.garvotro.lib.bean.location;

import android.graphics.PointF;

import com.garvotro.lib.map.MapUtil;

/**
 * 导航路径
 */
public class NavRoad {
    private NavNode mStartNode;
    private NavNode mEndNode;
    private float mDistance;
    private float mAngle;

    public NavRoad(NavNode startNode, NavNode endNode) {
        mStartNode = startNode;
        mEndNode = endNode;
        
        PointF ptStart = null;
        PointF ptEnd = null;
        // Either node or its indoor location may be null; that endpoint is then left unknown.
        if(startNode != null && startNode.getIndoorLocation() != null) {
            ptStart = startNode.getIndoorLocation().getPoint();
        }
        if(endNode != null && endNode.getIndoorLocation() != null) {
            ptEnd = endNode.getIndoorLocation().getPoint();
        }
        
        if(ptStart != null && ptEnd != null) {
            // These values are not refreshed if a node's location changes later.
            mDistance = MapUtil.calcDistance(ptStart.x, ptStart.y, ptEnd.x, ptEnd.y);
            mAngle = MapUtil.calcAngle(ptStart.x, ptStart.y, ptEnd.x, ptEnd.y);
        } else {
            // With an endpoint unknown the leg counts as zero length and zero angle, so it adds
            // nothing to a route total.
            mDistance = 0;
            mAngle = 0;
        }
    }
    
    public NavNode getStartNode() {
        return mStartNode;
    }
    public NavNode getEndNode() {
        return mEndNode;
    }
    /**
     * 获取距离
     */
    public float getDistance() {
        return mDistance;
    }
    
    public float getAngle() {
        return mAngle;
    }
    
}
