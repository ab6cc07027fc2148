/*
 * Describes one HTTP request: a method code, a URL never stored as null, name-value parameters and
 * binary parameters for uploads. Static factories fix the method, and those for GET or POST with
 * parameters also log the full URL in develop mode; HttpTask reads the method only to choose GET
 * or POST.
 */
package com.garvotro.lib.httpBase;

import com.garvotro.lib.utils.LogMgr;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpTaskRequest
{
    private static final String TAG = HttpTaskRequest.class.getSimpleName();

    /**
     * isGetMethod tests only METHOD_GET, so POST, UPLOAD and any other value go out as POST.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_UPLOAD = 2;

    /**
     * 请求方法名称
     */
    private int mMethod = METHOD_POST;

    /**
     * 网址
     */
    private String mUrl = "";

    /**
     * 参数
     */
    private List<NameValuePair> mParams;

    /**
     * 二进制数据参数
     */
    private List<NameByteValuePair> mByteParams;

    /**
     * Gives a POST with an empty URL and null parameter lists, to be filled through the setters.
     */
    public static HttpTaskRequest newInstance()
    {
        return new HttpTaskRequest();
    }

    public static HttpTaskRequest newGet(String url)
    {
        return new HttpTaskRequest(url, METHOD_GET);
    }

    public static HttpTaskRequest newGet(String url, List<NameValuePair> params)
    {
        printUrl(url, params);
        return new HttpTaskRequest(url, METHOD_GET, params);
    }

    public static HttpTaskRequest newPost(String url)
    {
        return new HttpTaskRequest(url, METHOD_POST);
    }

    public static HttpTaskRequest newPost(String url, List<NameValuePair> params)
    {
        printUrl(url, params);
        return new HttpTaskRequest(url, METHOD_POST, params);
    }

    /**
     * Sets METHOD_UPLOAD with both lists; unlike the GET and POST factories with params, it logs
     * nothing.
     */
    public static HttpTaskRequest newUpload(String url, List<NameValuePair> params,
            List<NameByteValuePair> byteparams)
    {
        return new HttpTaskRequest(url, params, byteparams);
    }

    private HttpTaskRequest()
    {
    }

    private HttpTaskRequest(String url, int method)
    {
        setUrl(url);
        setMethod(method);
    }

    private HttpTaskRequest(String url, int method, List<NameValuePair> params)
    {
        this(url, method);
        setParams(params);
    }

    private HttpTaskRequest(String url, List<NameValuePair> params, List<NameByteValuePair> byteParams)
    {
        // Chaining keeps setUrl's null-to-empty rule for uploads too.
        this(url, METHOD_UPLOAD, params);
        setByteParams(byteParams);
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setUrl(String url)
    {
        mUrl = url == null ? "" : url;
    }

    public List<NameValuePair> getParams()
    {
        return mParams;
    }

    public void setParams(List<NameValuePair> params)
    {
        // Keeps the caller's list reference, so later changes to that list show in the request.
        mParams = params;
    }

    public int getMethod()
    {
        return mMethod;
    }

    public void setMethod(int method)
    {
        mMethod = method;
    }

    public boolean isGetMethod()
    {
        return mMethod == METHOD_GET;
    }

    public void setByteParams(List<NameByteValuePair> byteParams)
    {
        mByteParams = byteParams;
    }

    public List<NameByteValuePair> getByteParams()
    {
        return mByteParams;
    }

    private static void printUrl(String url, List<NameValuePair> params)
    {
        // Nothing is built unless develop mode is on; then url must be non-null, as indexOf is
        // called on it.
        if (LogMgr.isDevelopMode())
        {
            StringBuffer sbParams = new StringBuffer();
            String urlStr = url, paramStr = "";
            
            int index = urlStr.indexOf("?");
            if (index != -1)
            {
                urlStr = urlStr.substring(0, index);
                paramStr = url.substring(index + 1);
            }
            
            if (params != null)
            {
                for (int i = 0; i < params.size(); i++)
                {
                    sbParams.append(params.get(i).getName());
                    sbParams.append("=");
                    sbParams.append(params.get(i).getValue());
                    sbParams.append("&");
                }
            }
            
            paramStr = sbParams.toString();
            try
            {
                // Drops the trailing &, e.g. a=1 and b=2 give a=1&b=2& then a=1&b=2; with no
                // params lastIndexOf is -1, substring throws and the empty catch keeps the empty
                // string.
                paramStr = paramStr.substring(0, paramStr.lastIndexOf("&"));
            }
            catch (Exception e)
            {
            }
            
            // A blank parameter string gives the bare URL with no '?'.
            String fullUrl = urlStr + (paramStr.trim().length() == 0 ? "" : "?" + paramStr);
            LogMgr.d(TAG, "fullUrl = " + fullUrl);
        }
    }

    
}
