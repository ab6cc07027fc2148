/*
 * Ordered chain of NavRoads built from consecutive NavNodes, with the first node kept apart and a
 * running sum of leg distances. Nodes come all at once through the array constructor or one by one
 * through addNode.
 */
package com.garvotro.lib.bean.location;

import java.util.ArrayList;

/**
 * 导航线路
 */
public class NavRoute {
    private ArrayList<NavRoad> mRoads;
    private float mTotalDistance = 0;
    private NavNode mNodeStart;
    
    public NavRoute() {
        mRoads = new ArrayList<>(6);
        mNodeStart = null;
    }

    public NavRoute(NavNode[] navNodes) {
        int n = navNodes == null ? 0 : navNodes.length;
        mRoads = new ArrayList<>(n);
        if(n > 0) {
            mNodeStart = navNodes[0];
        }
        // Each neighbouring pair makes one leg, so n nodes give n-1 legs; a single node sets only
        // the start, and equal neighbours are not skipped here.
        if(n >= 2) {
            for(int i=0; i<n-1; i++) {
                NavRoad navRoad = new NavRoad(navNodes[i], navNodes[i+1]);
                mRoads.add(navRoad);
                mTotalDistance += navRoad.getDistance();
            }
        }
    }
    
    public synchronized void addNode(NavNode navNode) {
        if(mNodeStart == null) {
            mNodeStart = navNode;
            
        } else {
            NavNode nodeEnd = getNodeEnd();
            // No legs yet, so the new node chains from the start node.
            if(nodeEnd == null) {
                nodeEnd = mNodeStart;
            }
            // A node equal to the current end by indoor location is ignored, so repeats add no
            // leg.
            if(!NavNode.equals(nodeEnd, navNode)) {
                NavRoad navRoad = new NavRoad(nodeEnd, navNode);
                mRoads.add(navRoad);
                mTotalDistance += navRoad.getDistance();
            }
        }
    }
    
    public synchronized NavRoad[] getRoads() {
        NavRoad[] roads = new NavRoad[mRoads.size()];
        return mRoads.toArray(roads);
    }
    
    public float getTotalDistance() {
        return mTotalDistance;
    }
    
    public synchronized NavNode getNodeStart() {
        return mNodeStart;
    }
    
    public synchronized NavNode getNodeEnd() {
        int n = mRoads.size();
        return n==0 ? null : mRoads.get(n - 1).getEndNode();
    }

    public void onDestroy() {
        mRoads.clear();
    }
}
