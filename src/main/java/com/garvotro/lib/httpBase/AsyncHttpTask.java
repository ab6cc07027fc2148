package com.garvotro.lib.httpBase;

import android.os.AsyncTask;

/**
 * The background task that an HTTP request runs in: Android's AsyncTask under the library's name.
 */
public abstract class AsyncHttpTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
