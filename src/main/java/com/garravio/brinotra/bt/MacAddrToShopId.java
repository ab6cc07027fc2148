/*
 * Builds a lookup table from Bluetooth address strings to shop id strings, filled from hard-coded
 * entries. The constructor fills it through initList1, and getList hands out the same map that the
 * public field addrToId holds.
 */
package com.garravio.brinotra.bt;

import java.util.HashMap;
import java.util.Map;

public class MacAddrToShopId {

    /**
     * Public and mutable; callers of getList and users of this field see and change one shared
     * map.
     */
    public HashMap<String, String> addrToId = null;
    
    public MacAddrToShopId() {
        addrToId = new HashMap<String, String>();
        // Only initList1's entries are loaded at construction.
        initList1(null);
    }
    
    public void initList(String json){
        // One key is put six times in this method; a HashMap keeps only the last value, so that
        // key ends with the value from the final put.
        addrToId.put("B4:99:4C:62:1B:22", "14687");
        addrToId.put("B4:99:4C:62:1F:4D", "14600");
        addrToId.put("B4:99:4C:62:1B:04", "14601");
        addrToId.put("B4:99:4C:62:1A:7A", "14601");
        addrToId.put("B4:99:4C:62:1B:22", "14575");
   
        addrToId.put("B4:99:4C:62:1B:22", "14596");
        addrToId.put("B4:99:4C:62:1B:22", "14597");
        addrToId.put("B4:99:4C:62:1B:22", "14599");
        addrToId.put("B4:99:4C:62:1B:22", "14602");
    }
    public void initList1(String json){
        // Every key in this method maps to the same shop id, so many addresses resolve to one
        // shop.
        addrToId.put("c2:3a:f8:00:00:40", "14685");
        addrToId.put("c2:3a:f1:00:00:40", "14685");
        addrToId.put("c2:3a:f4:00:00:40", "14685");
        addrToId.put("c2:3a:e1:00:00:40", "14685");
        addrToId.put("c2:3a:ee:00:00:40", "14685");
        addrToId.put("c2:3a:e6:00:00:40", "14685");
        addrToId.put("c2:3a:f9:00:00:40", "14685");
        addrToId.put("c2:3a:fc:00:00:40", "14685");
        addrToId.put("c2:3a:dd:00:00:40", "14685");
        addrToId.put("c2:3a:e4:00:00:40", "14685");
        addrToId.put("c2:3a:fb:00:00:40", "14685");
        addrToId.put("c2:3a:da:00:00:40", "14685");
        addrToId.put("c2:3a:f6:00:00:40", "14685");
        addrToId.put("c2:3a:ef:00:00:40", "14685");
        addrToId.put("c2:3a:ea:00:00:40", "14685");
        addrToId.put("c2:3a:fd:00:00:40", "14685");
        addrToId.put("c2:3a:e2:00:00:40", "14685");
        addrToId.put("c2:3a:e3:00:00:40", "14685");
        addrToId.put("c2:3a:eb:00:00:40", "14685");
        addrToId.put("c2:3a:fa:00:00:40", "14685");
        addrToId.put("c2:3a:f5:00:00:40", "14685");
        addrToId.put("c2:3a:e7:00:00:40", "14685");
        addrToId.put("c2:3a:f7:00:00:40", "14685");
        addrToId.put("c2:3a:e5:00:00:40", "14685");
        addrToId.put("c2:3a:e9:00:00:40", "14685");
        addrToId.put("c2:3a:e0:00:00:40", "14685");
        addrToId.put("c2:3a:ed:00:00:40", "14685");
        addrToId.put("c2:3a:f2:00:00:40", "14685");
        addrToId.put("c2:3a:ec:00:00:40", "14685");
        addrToId.put("c2:3a:f3:00:00:40", "14685");

        // These five puts repeat one key and value, leaving a single entry.
        addrToId.put("78:a5:04:60:45:94", "14685");
        addrToId.put("78:a5:04:60:45:94", "14685");
        addrToId.put("78:a5:04:60:45:94", "14685");
        addrToId.put("78:a5:04:60:45:94", "14685");
        addrToId.put("78:a5:04:60:45:94", "14685");

        // Keys are lowercase here and uppercase in initList; String keys are case-sensitive, so a
        // lookup must use the same case as stored.
        addrToId.put("b4:99:4c:62:1d:2d", "14685");
        addrToId.put("b4:99:4c:62:21:14", "14685");
        addrToId.put("b4:99:4c:62:1b:31", "14685");
        addrToId.put("b4:99:4c:62:20:1e", "14685");
    }
    
    /**
     * Returns the live map rather than a copy, so changes made by a caller affect this instance.
     */
    public Map<String, String> getList(){
    	return addrToId;
    }
}
