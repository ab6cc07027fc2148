/*
 * Path from a start node as an ordered list of OneWayRoads, each leaving the previous end. The
 * total distance is kept apart: addRoad leaves it unchanged and setTotalDistance sets it;
 * compareTo orders routes by it, shortest first.
 */
package com.garvotro.lib.bean.map;

import java.util.ArrayList;

/**
 * 导航线路
 */
public class Route implements Comparable<Route> {
    private ArrayList<OneWayRoad> mRoads;
    private float mTotalDistance;
    
    private Node mNodeStart;
    
    
    public Route(Node start) {
        mNodeStart = start;
        mRoads = new ArrayList<>(6);
    }

    
    public boolean containsNode(Node node) {
        // The start node counts as contained; otherwise each road's target is checked by
        // coordinate equality.
        boolean contains = true;
        if(!node.equals(mNodeStart)) {
            for(OneWayRoad road : mRoads) {
                if(node.equals(road.getNodeEnd())) {
                    return true;
                }
            }
            contains = false;
        }
        return contains;
    }
    
    public OneWayRoad[] toArray() {
        OneWayRoad[] roads = new OneWayRoad[mRoads.size()];
        return mRoads.toArray(roads);
    }
    
    public ArrayList<OneWayRoad> getRoads() {
        return mRoads;
    }
    
    public void addRoad(OneWayRoad road) {
        mRoads.add(road);
    }
    
    public Node getNodeStart() {
        return mNodeStart;
    }
    
    public Node getNodeEnd() {
        // With no roads the route ends where it starts.
        return mRoads.size()>0 ? mRoads.get(mRoads.size() - 1).getNodeEnd() : mNodeStart;
    }


    @Override
    public Route clone() {
        Route r = new Route(mNodeStart);
        // The clone gets its own list but shares the road and node objects, so roads added to it
        // do not show in the original.
        r.mRoads.addAll(mRoads);
        r.mTotalDistance = mTotalDistance;
        return r;
    }


    /**
     * 距离从小到大排序
     */
    @Override
    public int compareTo(Route another) {
        return Float.compare(mTotalDistance, another.mTotalDistance);
    }
    
    public void setTotalDistance(float distance) {
        mTotalDistance = distance;
    }
    public float getTotalDistance() {
        return mTotalDistance;
    }
}
