/*
 * Holds the raw text body of a request: setDataFromText records it and sets the success flag,
 * which callers check through isSucceed before using getData.
 */
package com.garvotro.lib.http.response;

import com.garvotro.lib.httpBase.HttpTaskTextResponse;
import com.garvotro.lib.utils.StringUtil;

public class AdsorbResponse implements HttpTaskTextResponse
{
    private static final String TAG = AdsorbResponse.class.getSimpleName();
    
    protected boolean mIsSucceed = false;
    private String mText = null;

    @Override
    public void setDataFromText(String text)
    {
        // When StringUtil.isEmpty reports the text empty, mText is left as it was and only the
        // flag is cleared.
        if (StringUtil.isEmpty(text))
        {
            mIsSucceed = false;
        }
        else
        {
            mIsSucceed = true;
            mText = text;
        }
    }

    public boolean isSucceed()
    {
        return mIsSucceed;
    }

    public String getData()
    {
        return mText;
    }

}
