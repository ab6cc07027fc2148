/*
 * Receives each stage of a request from HttpTaskExecuter, every call tagged with the request's
 * what so one callback can serve many requests; failedCode carries HttpTask's TASK_FAILED_ values.
 */
package com.garvotro.lib.httpBase;

/**
 * 网络请求类均采用该回调.
 * 
 */

public interface HttpTaskCallback
{
	/**
	 * Http请求前期准备
	 */
	public void onHttpTaskPre(int taskTag);

	/**
	 * Http请求进入后台后, 回调该方法. (可在该方法中处理敏感词汇)
	 */
	public void onHttpTaskResponseInBackground(int taskTag, HttpTaskResponse resp);

	public void onHttpTaskSuccess(int taskTag, HttpTaskResponse resp);

	public void onHttpTaskFailed(int taskTag, int failedCode);

	public void onHttpTaskAborted(int taskTag);
}
