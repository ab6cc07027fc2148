/*
 * Provides an abstract SurfaceView base whose subclasses can run HTTP tasks and receive their
 * callbacks. An HttpTaskExecuter is created lazily on the first executeHttpTask, and this view is
 * registered as its callback. Subclasses override the empty on* handlers to react to pre,
 * background, success, failure and abort events. Aborting all tasks, directly or through
 * onDestroy, drops the executor, so the next request builds a new one.
 */
package com.garvotro.lib.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvotro.lib.httpBase.HttpTaskCallback;
import com.garvotro.lib.httpBase.HttpTaskExecuter;
import com.garvotro.lib.httpBase.HttpTaskRequest;
import com.garvotro.lib.httpBase.HttpTaskResponse;
import com.garvotro.lib.utils.ToastUtil;

public abstract class SurfaceViewEx extends SurfaceView implements
        SurfaceHolder.Callback, HttpTaskCallback {

    /**
     * Null until the first executeHttpTask and again after an abort; isHttpTaskRunning treats null
     * as nothing running.
     */
    private HttpTaskExecuter mHttpTaskExecuter;

    public SurfaceViewEx(Context context) {
        super(context);
        // init() runs from every constructor while the superclass is still constructing, so
        // subclass field initializers have not yet run when it executes.
        init();
    }

    public SurfaceViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected abstract void init();

    /**
     * Nothing in this class calls it; the owner must invoke it when the view is torn down so
     * pending requests are aborted.
     */
    protected void onDestroy() {
        // 中断http任务
        abortAllHttpTask();
    }

    protected void showToask(String msg) {
        ToastUtil.makeToast(msg);
    }

    protected void showToask(int msgResId) {
        ToastUtil.makeToast(msgResId);
    }

    /**
     * 执行http任务
     *
     * @param taskid http任务id
     * @param req http请求
     * @param resp http响应
     */
    @SuppressLint("UseSparseArrays")
	public boolean executeHttpTask(int taskid, HttpTaskRequest req,
                                   HttpTaskResponse resp) {
        if (mHttpTaskExecuter == null) {
            mHttpTaskExecuter = new HttpTaskExecuter(getContext());
        }

        // Passes this view as the HttpTaskCallback, so results arrive in the on* methods below;
        // the returned boolean is whatever the executor reports.
        return mHttpTaskExecuter.executeHttpTask(taskid, req, resp, this);
    }

    /**
     * 判断http任务是否正在运行
     *
     * @param taskid http任务id
     */
    public boolean isHttpTaskRunning(int taskid) {
        return mHttpTaskExecuter == null ? false : mHttpTaskExecuter.isHttpTaskRunning(taskid);
    }

    /**
     * 中断指定http任务
     *
     * @param taskid http任务id
     */
    public void abortHttpTask(int taskid) {
        if (mHttpTaskExecuter != null) {
            mHttpTaskExecuter.abortHttpTask(taskid);
            mHttpTaskExecuter = null;
        }
    }

    /**
     * 中断所有http任务
     */
    public void abortAllHttpTask() {
        if (mHttpTaskExecuter != null) {
            mHttpTaskExecuter.abortAllHttpTask();
            mHttpTaskExecuter = null;
        }
    }

    @Override
    public void onHttpTaskPre(int taskid) {

    }

    @Override
    public void onHttpTaskResponseInBackground(
            int taskid, HttpTaskResponse baseResp) {

    }

    @Override
    public void onHttpTaskSuccess(int taskid,
            HttpTaskResponse baseResp) {

    }

    @Override
    public void onHttpTaskFailed(int taskid, int errcode) {

    }

    @Override
    public void onHttpTaskAborted(int taskid) {

    }

}
