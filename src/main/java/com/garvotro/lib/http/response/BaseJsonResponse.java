/*
 * Parses a JSON envelope into a success flag and its data object. setDataFromJson reads status and
 * errorCode and keeps only the data member, which getJsonObject returns; callers check isSucceed
 * first. Subclasses share the protected fields.
 */
package com.garvotro.lib.http.response;

import com.garvotro.lib.httpBase.HttpTaskJsonResponse;
import com.garvotro.lib.utils.LogMgr;
import com.garvotro.lib.utils.StringUtil;

import org.json.JSONObject;

public abstract class BaseJsonResponse implements HttpTaskJsonResponse {
    protected static final String TAG = BaseJsonResponse.class.getSimpleName();

    protected boolean mIsSucceed = false;
    protected JSONObject mJson = null;

    @Override
    public void setDataFromJson(String jsonText) {
        if (StringUtil.isEmpty(jsonText)) {
            mIsSucceed = false;
        } else {
            LogMgr.d(TAG, jsonText);
            try {
                JSONObject json = new JSONObject(jsonText);

                int status = json.optInt(JsonTag.KStatus);
                // A missing status reads as 0 through optInt and passes; a negative status, like a
                // parse exception below, leaves mIsSucceed and mJson as they were.
                if (status >= 0) {
                    int errorCode = json.optInt(JsonTag.KErrcode);
                    if (errorCode == 0) {
                        // optJSONObject gives null when data is absent or not an object, so
                        // success can come with a null getJsonObject.
                        mJson = json.optJSONObject(JsonTag.KData);
                        mIsSucceed = true;
                    } else {
                        mIsSucceed = false;
                    }
                }

            } catch (Exception e) {
                LogMgr.d(TAG, e);
            }
        }
    }

    public boolean isSucceed() {
        return mIsSucceed;
    }

    public JSONObject getJsonObject() {
        return mJson;
    }


    private class JsonTag {
        private static final String KData = "data";
        private static final String KErrcode = "errorCode";
        private static final String KStatus = "status";
    }
}
