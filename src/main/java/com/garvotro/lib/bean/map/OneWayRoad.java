/*
 * Directed edge holding its target node and length; the start is the Node or Route that stores it.
 */
package com.garvotro.lib.bean.map;

/**
 * 导航单向路标(定向)
 */
public class OneWayRoad {
    private Node mNodeEnd;
    private float mDistance;
    
    
    public OneWayRoad(Node nodeEnd, float distance) {
        mNodeEnd = nodeEnd;
        mDistance = distance;
    }
    
    
    public float getDistance() {
        return mDistance;
    }
    public Node getNodeEnd() {
        return mNodeEnd;
    }
}
