/*
 * Runs one HTTP request in the background and reports through overridable hooks. execute builds a
 * GET or POST object, then passes request and response as the two background parameters; the
 * background step checks connectivity, fills the request and picks the client call by the
 * response's interface. An exception becomes a code in mTaskFailedCode, which onPostExecute uses
 * to choose onTaskSuccess or onTaskFailed; abort cancels the connection, then the task. Every
 * instance shares one static client.
 */
package com.garvotro.lib.httpBase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvotro.lib.utils.LogMgr;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 网络请求任务.
 */

public class HttpTask<T extends HttpTaskResponse> extends AsyncHttpTask<Object, Void, T>
{
    private static String TAG = HttpTask.class.getSimpleName();

    /** http请求客户端 */
    private static HttpTaskClient mHttpTaskClient;
    
    /**
     * Failure codes for onTaskFailed; TASK_FAILED_NONE (0) is the untouched value that
     * onPostExecute reads as success.
     */
    public static final int TASK_FAILED_NETWORK_DISABLED = 1;
	public static final int TASK_FAILED_TIMEOUT = 2;
	public static final int TASK_FAILED_OTHER = 3;
	private static final int TASK_FAILED_NONE = 0;
    
    private Context mContext;
    private HttpUriRequest mHttpUriRequest;
    /** what是区分http请求的唯一标识*/
    private int mWhat;
    private int mTaskFailedCode = TASK_FAILED_NONE;
    
    
    public HttpTask(Context context)
    {
    	mContext = context;
    	
        // The static client is created on the first task or when the previous one reports
        // shutdown, and is reused by all later tasks.
        if (isShutdown())
        {
            mHttpTaskClient = HttpTaskClient.newThreadSafeHttpClient();
        }
    }
    
    
    @Override
    protected final void onPreExecute()
    {
        onTaskPre();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final T doInBackground(Object... params)
    {
        // params must hold the request then the response, the order in which execute passes them.
        HttpTaskRequest request = (HttpTaskRequest) params[0];
        T resp = (T) params[1];
        try
        {
            doHttpUriRequest(request, resp);
        }
        catch (Exception e)
        {
            // On any exception the background hook is skipped and resp is returned as far as it
            // was filled.
            e.printStackTrace();
            exception2FailedCode(e);
            return resp;
        }
        
        if (!isCancelled())
        {
            onTaskResponseInBackground(resp);
        }
        return resp;
    }

    @Override
    protected final void onPostExecute(final T resp)
    {
        // Zero means no exception, not that parsing worked: a JSON body with a nonzero errorCode
        // still lands in onTaskSuccess, so check resp.isSucceed.
        if (mTaskFailedCode == 0)
        {
            onTaskSuccess(resp);
        }
        else
        {
            onTaskFailed(mTaskFailedCode);
        }
    }

    @Override
    protected final void onCancelled()
    {
        onTaskAborted();
    }

    private void doHttpUriRequest(HttpTaskRequest request, final HttpTaskResponse resp) throws Exception
    {
        // Offline devices fail fast with TASK_FAILED_NETWORK_DISABLED instead of a connection
        // error.
        if (!isNetworkEnable())
        {
            throw new NetworkDisableException();
        }
        
        // Branches are tested in this order, so a response implementing several interfaces gets
        // only the first match, e.g. text before JSON.
        if (resp instanceof HttpTaskTextResponse)
        {
            HttpTaskUtil.setDataToHttpUriRequest(request, mHttpUriRequest);
            String result = mHttpTaskClient.executeText(mHttpUriRequest);
            
            ((HttpTaskTextResponse)resp).setDataFromText(result);
        }
        else if (resp instanceof HttpTaskJsonResponse)
        {
            HttpTaskUtil.setDataToHttpUriRequest(request, mHttpUriRequest);
            String result = mHttpTaskClient.executeText(mHttpUriRequest);
            
            ((HttpTaskJsonResponse)resp).setDataFromJson(result);
        }
        else if (resp instanceof HttpTaskByteResponse)
        {
            HttpTaskUtil.setDataToHttpUriRequest(request, mHttpUriRequest);
            byte[] result = mHttpTaskClient.executeByteArray(mHttpUriRequest);
            
            ((HttpTaskByteResponse)resp).setDataFromBytes(result);
        }
        else if (resp instanceof HttpTaskStreamResponse)
        {
            HttpTaskUtil.setDataToHttpUriRequest(request, mHttpUriRequest);
            // Stream responses receive the body through a callback, so setDataFromStream runs
            // within the client's execution of the request.
            mHttpTaskClient.executeInputStream(mHttpUriRequest, new HttpTaskClient.InputStreamCallback()
            {
                @Override
                public void onInputStream(InputStream in)
                {
                    ((HttpTaskStreamResponse)resp).setDataFromStream(in);
                }
            });
        }
        else
        {
            mHttpTaskClient.execute(mHttpUriRequest);
        }
    }
    
    private void exception2FailedCode(Exception e)
	{
		// E.g. ConnectTimeoutException gives 2; every other exception, HttpClientShutdownException
		// included, gives TASK_FAILED_OTHER (3).
		if (e instanceof NetworkDisableException)
		{
			mTaskFailedCode = TASK_FAILED_NETWORK_DISABLED;
		}
		else if (e instanceof ConnectTimeoutException)
		{
			mTaskFailedCode = TASK_FAILED_TIMEOUT;
		}
		else
		{
			mTaskFailedCode = TASK_FAILED_OTHER;
		}
		LogMgr.e(TAG, e);
	}

    public final void abort()
    {
        /** 先立即取消连接, 然后才取消任务, 一定要先后颠倒 */
        abortHttpUriRequest();
        
        /**
         * 1)doHttpUriRequest 取消失败 2)doHttpUriRequest 取到数据后,进行回调前取消. 这两点时候都不会产生回调
         */
        cancel(false);
    }

    private void abortHttpUriRequest()
    {
        try
        {
            // mHttpUriRequest stays null until execute runs, so aborting an unstarted task only
            // cancels it.
            if (mHttpUriRequest != null)
            {
                mHttpUriRequest.abort();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final boolean isAbort()
    {
        return isCancelled();
    }

    public final boolean isRunning()
    {
        return getStatus() == Status.RUNNING;
    }

    public final boolean isFinished()
    {
        return getStatus() == Status.FINISHED;
    }

    public final int getWhat()
    {
        return mWhat;
    }

    /**
     * 参考 AsyncHttpTask 的 execute.
     * 
     * @param request
     * @param resp
     */
    public final HttpTask<T> execute(HttpTaskRequest request, T resp)
    {
        // The request object must exist before super.execute, since the background step and abort
        // both use mHttpUriRequest.
        createHttpUriRequest(request);

        super.execute(request, resp);
        return this;
    }

    /**
     * @Title: what用来区分请求的标识，在所有http都会回调到HttpTaskCallback中，该参数用来区分各个请求
     * @param what
     * @param request
     * @param resp
     */
    public final HttpTask<T> execute(int what, HttpTaskRequest request, T resp)
    {
        // mWhat is set before execution so the pre hook, where the executor registers the task,
        // already sees its key.
        mWhat = what;
        
        this.execute(request, resp);
        return this;
    }

    /**
     * 区分Get请求和Post请求
     * 
     * @param request
     */
    private void createHttpUriRequest(HttpTaskRequest request)
    {
        // Only METHOD_GET yields HttpGet; POST and UPLOAD both yield HttpPost, which is filled
        // later in doHttpUriRequest.
        if (request.isGetMethod())
        {
            mHttpUriRequest = new HttpGet();
        }
        else
        {
            mHttpUriRequest = new HttpPost();
        }
    }
    
    private static boolean isShutdown()
    {
        return mHttpTaskClient == null || mHttpTaskClient.isShutdown();
    }

    protected void onTaskPre()
    {
    }

    /**
     * 该方法已在后台线程中回调.
     * 可在此处对http结果进行过滤处理，如过滤敏感词汇等. 如果本次请求已取消,该方法不会被回调.
     */
    protected void onTaskResponseInBackground(T resp)
    {
    }

    protected void onTaskSuccess(T resp)
    {
    }

    protected void onTaskFailed(int failedCode)
    {
    }

    protected void onTaskAborted()
    {
    }
    
    /**
     * No active network counts as disabled; reading it needs the ACCESS_NETWORK_STATE permission.
     */
    public boolean isNetworkEnable()
	{
		ConnectivityManager conManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}
}
