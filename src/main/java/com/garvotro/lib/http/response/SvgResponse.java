/*
 * Reads a streamed response body into a string and sets the success flag once the read completes;
 * callers check isSucceed before getData.
 */
package com.garvotro.lib.http.response;

import com.garvotro.lib.httpBase.HttpTaskStreamResponse;
import com.garvotro.lib.utils.ConvertUtil;
import com.garvotro.lib.utils.LogMgr;

import java.io.IOException;
import java.io.InputStream;

/*
** SVG
*/
public class SvgResponse implements HttpTaskStreamResponse
{
	private static final String TAG = SvgResponse.class.getSimpleName();
    
    protected boolean mIsSucceed = false;
    protected String mData;

    @Override
    public void setDataFromStream(InputStream in)
    {
        // A null stream skips everything, leaving mIsSucceed false and mData null unless an
        // earlier call set them.
        if (null != in)
        {
            try
            {
                mData = ConvertUtil.inputStreamToString(in);
                LogMgr.d(TAG, "mContent = " + mData);
                
                mIsSucceed = true;
            }
            catch (IOException e)
            {
                // 解析失败
            	mIsSucceed = false;
            }
        }
    }

    public boolean isSucceed()
    {
        return mIsSucceed;
    }

    public String getData()
    {
        return mData;
    }

}
