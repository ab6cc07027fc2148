/*
 * Route node that pairs a name and alias with an indoor MapLocation; equality is decided by the
 * location alone, so nodes with different names but equal locations compare equal, which NavRoute
 * relies on to drop repeated points.
 */
package com.garvotro.lib.bean.location;

/**
 * 导航节点
 */
public class NavNode {
    private String mName;
    private String mAlias;
    private MapLocation mIndoorLocation;
    
    public void setName(String name) {
        mName = name;
    }
    public String getName() {
        return mName;
    }
    public void setAlias(String alias) {
        mAlias = alias;
    }
    public String getAlias() {
        return mAlias;
    }
    public void setIndoorLocation(MapLocation location) {
        mIndoorLocation = location;
    }
    public MapLocation getIndoorLocation() {
        return mIndoorLocation;
    }
    
    

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object != null) {
            if (object == this) {
                result = true;
                
            } else if (object instanceof NavNode) {
                // Delegates to the static form so both paths apply the same rule.
                result = equals(this, (NavNode)object);
            }
        }
        return result;
    }
    
    
    /**
     * Null-tolerant comparison: two null nodes are equal, a single null node is not, and otherwise
     * the indoor locations decide through MapLocation.equals.
     */
    public static boolean equals(NavNode n1, NavNode n2) {
        boolean result = false;
        if (n1 == null) {
            if (n2 == null) {
                result = true;
            }
            
        } else {
            if (n2 != null) {
                // Two null indoor locations are equal.
                MapLocation l1 = n1.getIndoorLocation();
                result = l1 == null ? n2.getIndoorLocation() == null : l1.equals(n2.getIndoorLocation());
            }
        }
        return result;
    }
}
