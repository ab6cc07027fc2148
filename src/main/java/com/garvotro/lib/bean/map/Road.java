/*
 * Edge between two Nodes, either one-way from start to end or usable both ways, with its length
 * worked out once by MapUtil when built.
 */
package com.garvotro.lib.bean.map;

import com.garvotro.lib.map.MapUtil;

/**
 * 导航路径
 */
public class Road {
    private boolean mIsTwoWay;
    private Node mNodeStart;
    private Node mNodeEnd;
    private float mDistance;
    
    
    public Node getNodeStart() {
        return mNodeStart;
    }
    public Node getNodeEnd() {
        return mNodeEnd;
    }


    public Road(Node start, Node end, boolean isTwoWay) {
        mNodeStart = start;
        mNodeEnd = end;
        mIsTwoWay = isTwoWay;
        
        // Both nodes must be non-null here, since their coordinates are read at once.
        mDistance = MapUtil.calcDistance(mNodeStart.getX(), mNodeStart.getY(), mNodeEnd.getX(), mNodeEnd.getY());
    }
    
    
    /**
     * Returns the other end of the road from the given node. It returns null if neither end
     * matches.
     */
    public Node getPeer(Node node) {
        Node result = null;
        if(node.equals(mNodeStart)) {
            result = mNodeEnd;
        } else if(node.equals(mNodeEnd)) {
            result = mNodeStart;
        }
        return result;
    }


    /**
     * Matches either end by exact coordinates, regardless of direction.
     */
    public boolean isNode(float x, float y) {
        return mNodeEnd.getX() == x && mNodeEnd.getY() == y
                || mNodeStart.getX() == x && mNodeStart.getY() == y;
    }
    
    public boolean isEndNode(float x, float y) {
        boolean result = false;
        result = mNodeEnd.getX() == x && mNodeEnd.getY() == y;
        // The start counts as an end only on two-way roads: for one-way A to B, isEndNode at B is
        // true and at A false; if two-way, both are true.
        if(mIsTwoWay && !result) {
            result = mNodeStart.getX() == x && mNodeStart.getY() == y;
        }
        return result;
    }
    
    public float getDistance() {
        return mDistance;
    }
    public boolean isTwoWay() {
        return mIsTwoWay;
    }
    
}
