/*
 * Replaces the base JSON handling to keep the whole parsed document rather than its data member,
 * so any well-formed JSON counts as success and callers read error fields themselves.
 */
package com.garvotro.lib.http.response;

import com.garvotro.lib.utils.LogMgr;
import com.garvotro.lib.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
** Json 
*/
public class RequestLocationResponse extends BaseJsonResponse
{
	@Override
    public void setDataFromJson(String jsonText)
	{
		if (StringUtil.isEmpty(jsonText))
        {
			mIsSucceed = false;
        }
        else
        {
			LogMgr.d(TAG, jsonText);
			try
			{
				mJson = new JSONObject(jsonText);
				mIsSucceed = true;	// Response json 有多种格式，此处默认成功，具体错误代码在外部获取。
			}
			catch (JSONException e)
			{
				LogMgr.e(TAG, e);
				mIsSucceed = false;
			}
        }
	}
}
