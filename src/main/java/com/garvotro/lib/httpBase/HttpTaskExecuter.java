/*
 * Runs HTTP requests keyed by an integer what, allowing one running task per key and forwarding
 * each task's hooks, tagged with that what, to the caller's HttpTaskCallback. A task enters
 * mHttpTaskMap in its pre step and leaves it on success, failure or abort, so lookups, aborts and
 * the running check see it only between those points.
 */
package com.garvotro.lib.httpBase;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 执行http请求的类.
 * 
 */
public class HttpTaskExecuter
{

	private Context mContext;
    
    /**
     * A HashMap stands in for SparseArray here, hence the lint suppression on the constructor.
     */
    private Map<Integer, HttpTask<HttpTaskResponse>> mHttpTaskMap;

    @SuppressLint("UseSparseArrays")
    public HttpTaskExecuter(Context context)
    {
        mContext = context;
        mHttpTaskMap = new HashMap<Integer, HttpTask<HttpTaskResponse>>();
    }

    /**
     * 指定what执行一次http请求任务.
     */
    public boolean executeHttpTask(int what, HttpTaskRequest request, HttpTaskResponse resp,
            final HttpTaskCallback callback)
    {
        // Only a RUNNING task blocks; one pending or finished under the same what does not, and
        // the new task replaces it in the map.
        if (isHttpTaskRunning(what))
        {
            /**
             * 相同的请求未完成时, 不进行请求, 避免产生并发. eg:请求Y时,有多个组件进行同一个请求Y,只进行其中一个 .
             * 这种方案避免了两个组件分别请求Y,获得相同响应的数据,而导致Y浪费了两次响应.
             */
            return false;
        }
        
        HttpTask<HttpTaskResponse> task = new HttpTask<HttpTaskResponse>(mContext)
        {
            @Override
            protected void onTaskPre()
            {
                // Registering here rather than before execute means a task can be found by what
                // only once it has started.
                mHttpTaskMap.put(getWhat(), this);
                callback.onHttpTaskPre(getWhat());
            }

            @Override
            protected void onTaskResponseInBackground(HttpTaskResponse resp)
            {
                callback.onHttpTaskResponseInBackground(getWhat(), resp);
            }

            @Override
            protected void onTaskSuccess(HttpTaskResponse resp)
            {
                // Removed before the callback, and only if still mapped to this task, so the
                // callback may start a new request with the same what.
                removeHttpTask(getWhat(), this);
                callback.onHttpTaskSuccess(getWhat(), resp);
            }

            @Override
            protected void onTaskFailed(int errcode)
            {
                // The identity check keeps a newer task under the same what registered.
                removeHttpTask(getWhat(), this);
                callback.onHttpTaskFailed(getWhat(), errcode);
            }

            @Override
            protected void onTaskAborted()
            {
                callback.onHttpTaskAborted(getWhat());
                mHttpTaskMap.remove(getWhat());
            }
        };
        // The what goes to the task so getWhat returns it in every hook.
        task.execute(what, request, resp);
        
        return true;
    }

    /**
     * 取消指定what的http请求.
     */
    public void abortHttpTask(int what)
    {
        // Unregistered or already removed keys are ignored.
        if (isEmpty())
        {
            return;
        }

        HttpTask<HttpTaskResponse> task = mHttpTaskMap.get(what);
        if (task != null)
        {
            task.abort();
        }
    }

    /**
     * 取消所有进行的Http请求.
     */
    public void abortAllHttpTask()
    {
        if (isEmpty())
        {
            return;
        }

        for (HttpTask<HttpTaskResponse> task : mHttpTaskMap.values())
        {
            task.abort();
        }
    }

    public boolean isHttpTaskRunning(int what)
    {
        boolean result = false;
        if (!isEmpty())
        {
            HttpTask<HttpTaskResponse> task = mHttpTaskMap.get(what);

            if (task != null)
            {
                result = task.isRunning();
            }
        }
        return result;
    }

    public boolean isEmpty()
    {
        return mHttpTaskMap.isEmpty();
    }

    /**
     * Compares references: e.g. if task A for what 5 ends after task B replaced it in the map, B
     * stays registered.
     */
    private void removeHttpTask(int what, HttpTask<HttpTaskResponse> task)
    {
        if (mHttpTaskMap.get(what) == task)
        {
            mHttpTaskMap.remove(what);
        }
    }
}
