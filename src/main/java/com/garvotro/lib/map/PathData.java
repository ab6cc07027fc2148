/*
 * Builds a list of LinePoints from a JSON array of path segments, each carrying LPntCount, FloorID
 * and a Points array of X/Y values. Consecutive segments on the same floor are merged into one
 * entry, so the list holds one entry per run of a floor rather than one per segment.
 */
package com.garvotro.lib.map;

import android.graphics.PointF;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathData {
    private static final String TAG = "PathData";
    private JSONArray mJsonArray = null;
    private ArrayList<LinePoints> mLinesPoint;

    public PathData() {
    }

    public PathData(JSONArray array) {
        mJsonArray = array;
        parseJson();
    }

    /**
     * Returns null when the object came from the no-argument constructor or from a null array.
     */
    public ArrayList<LinePoints> getLinePoints() {
        return mLinesPoint;
    }

    /**
     * Groups consecutive path segments on the same floor into one LinePoints entry.
     */
    private void parseJson() {
        if (mJsonArray != null) {
            // -99 is a sentinel that no real FloorID is expected to equal, so the first segment
            // always opens a new entry; floors 1, 1, 2, 1 give three entries: floor 1 with both
            // segments, floor 2, then floor 1 again.
            int preFid = -99;
            mLinesPoint = new ArrayList<>();

            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject object = null;

                try {
                    object = mJsonArray.getJSONObject(i);
                    // LPntCount, not the length of Points, sets how many points are read from the
                    // segment.
                    int pointCount = object.getInt("LPntCount");
                    int fid = object.getInt("FloorID");
                    if (preFid != fid) {
                        LinePoints lp = new LinePoints(pointCount);
                        lp.setFloorId(fid);
                        JSONArray pointsJsonArray = object.getJSONArray("Points");
                        JSONObject pointObj = null;

                        PointF mPoint = null;
                        for (int j = 0; j < pointCount; j++) {
                            pointObj = pointsJsonArray.getJSONObject(j);
                            mPoint = new PointF();
                            mPoint.x = (float) pointObj.getDouble("X");
                            mPoint.y = (float) pointObj.getDouble("Y");
                            lp.addPoint(mPoint);
                        }

                        mLinesPoint.add(lp);
                        // preFid changes only after the entry has been added, so a segment that
                        // fails partway never becomes the run the next segment is merged into.
                        preFid = fid;
                    } else {
                        // Appends to the last entry, which is the one opened for this floor by an
                        // earlier segment.
                        LinePoints lp = mLinesPoint.get(mLinesPoint.size()-1);
                        JSONArray pointsJsonArray = object.getJSONArray("Points");
                        JSONObject pointObj = null;

                        PointF mPoint = null;
                        for (int j = 0; j < pointCount; j++) {
                            pointObj = pointsJsonArray.getJSONObject(j);
                            mPoint = new PointF();
                            mPoint.x = (float) pointObj.getDouble("X");
                            mPoint.y = (float) pointObj.getDouble("Y");
                            lp.addPoint(mPoint);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed segment is skipped and parsing goes on; in the merge branch,
                    // points read before the error stay in the entry.
                    e.printStackTrace();
                }
            }
        }
    }
}
