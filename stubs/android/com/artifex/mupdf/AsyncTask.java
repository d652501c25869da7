/*
 * Stand-in for the AsyncTask copy bundled with the MuPDF viewer (com.artifex.mupdf), which has the
 * API of android.os.AsyncTask: doInBackground runs on one background thread shared by all tasks,
 * onPreExecute, onPostExecute and onCancelled run on the main thread.
 */
package com.artifex.mupdf;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask<Params, Progress, Result> {

    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MuPDF AsyncTask");
            t.setDaemon(true);
            return t;
        }
    });

    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private final FutureTask<Result> mFuture;
    private Params[] mParams;
    private boolean mExecuted;
    private Handler mHandler;

    public AsyncTask() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(mParams);
                } catch (final RuntimeException e) {
                    // As on Android, an exception in doInBackground is fatal; it is thrown on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException("An error occurred while executing doInBackground()", e);
                        }
                    });
                    throw e;
                }
                postResult(result);
                return result;
            }
        }) {
            @Override
            protected void done() {
                if (mTaskInvoked.get()) {
                    return;
                }
                try {
                    postResult(get());
                } catch (CancellationException | InterruptedException | ExecutionException e) {
                    postResult(null);
                }
            }
        };
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        if (mExecuted) {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        mExecuted = true;
        mHandler = new Handler(Looper.getMainLooper());
        onPreExecute();
        mParams = params;
        SERIAL_EXECUTOR.execute(mFuture);
        return this;
    }

    private void postResult(final Result result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
            }
        });
    }
}
