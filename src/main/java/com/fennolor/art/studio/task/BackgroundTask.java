/*
 * Runs doInBackground on one worker thread shared by every task, so tasks of all subclasses queue
 * behind each other. The result is then posted to the main looper for onPostExecute. Each instance
 * may be executed once. Its state goes from PENDING to RUNNING on execute, and to FINISHED on the
 * main thread just before the result is delivered.
 */
package com.fennolor.art.studio.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute and onPostExecute run on the main thread, doInBackground
 * on a worker, one task after another.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile TaskState state = TaskState.PENDING;
    private volatile boolean cancelled;

    public enum TaskState {
        PENDING, RUNNING, FINISHED
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public TaskState getState() {
        return state;
    }

    /**
     * Only sets a flag: doInBackground still runs to its end, mayInterrupt is not used, and the
     * result is then dropped instead of passed to onPostExecute.
     */
    public boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        return true;
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        if (state != TaskState.PENDING) {
            throw new IllegalStateException("A task runs once");
        }
        state = TaskState.RUNNING;
        // onPreExecute runs on the thread that calls execute, before the work is queued.
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        state = TaskState.FINISHED;
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }
}
