package com.dt.idobox.AfinalHttp;

/**
 * The box's background task: android.os.AsyncTask under the box's own name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
