/*
 * Graph vertex identified by its exact x/y, holding the directed OneWayRoads that leave it.
 * equals, hashCode and compareTo read the coordinates alone, and addRoadTo and removeRoadTo match
 * road ends with that equals, not by reference.
 */
package com.garvotro.lib.bean.map;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * 导航节点
 */
public class Node implements Comparable<Node> {
    private float mX;
    private float mY;
    private ArrayList<OneWayRoad> mRoads;
    
    
    public Node(float x, float y) {
        mRoads = new ArrayList<>(4);
        mX = x;
        mY = y;
    }

    public void removeRoadTo(Node nodeEnd) {
        for(int i=0; i<mRoads.size(); i++) {
            OneWayRoad road = mRoads.get(i);
            // Removes the first road ending at an equal node; addRoadTo keeps ends unique.
            if(road.getNodeEnd().equals(nodeEnd)) {
                mRoads.remove(i);
                break;
            }
        }
    }
    
    public void addRoadTo(Node nodeEnd, float distance) {
        for(int i=0; i<mRoads.size(); i++) {
            OneWayRoad road = mRoads.get(i);
            // A road to the same end already exists; its distance is kept and the new one
            // discarded.
            if(road.getNodeEnd().equals(nodeEnd)) {
                return;
            }
        }
        
        OneWayRoad road = new OneWayRoad(nodeEnd, distance);
        mRoads.add(road);
    }
    
    

    public float getX() {
        return mX;
    }
    public float getY() {
        return mY;
    }
    
    
    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<OneWayRoad> getRoads() {
        return mRoads;
    }


    
    public PointF toPoint() {
        return new PointF(mX, mY);
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null) {
            if (object == this) {
                result = true;
                
            } else if (object instanceof Node) {
                Node other = (Node)object;
                result = mX==other.mX && mY==other.mY;
            }
        }
        return result;
    }
    
    
    @Override
    public int hashCode() {
        return Float.valueOf(mX).hashCode() ^ Float.valueOf(mY).hashCode();
    }


    @Override
    public int compareTo(Node another) {
        // Orders by x, then by y: (1,2) sorts before (1,3), and both before (2,0).
        int result = Float.compare(mX, another.mX);
        if(result == 0) {
            result = Float.compare(mY, another.mY);
        }
        return result;
    }
    
    
}
