package cn.dradaria.cloud.utils;

import android.os.AsyncTask;

/**
 * The platform AsyncTask, run on the executor the caller passes to executeOnExecutor.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
