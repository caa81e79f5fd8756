/*
 * Each task goes from PENDING to RUNNING in execute and ends FINISHED on the UI thread. Every task
 * in the process shares one worker thread, so a later task's work starts only after every earlier
 * task's work has returned.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground off the UI thread, one task after another in the order started, with
 * onPreExecute and onPostExecute on the UI thread. status is FINISHED once onPostExecute has run.
 */
public abstract class BackgroundTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * One daemon thread for the whole process, so queued work never keeps the JVM alive. Results
     * are posted in start order.
     */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onCancelled();

    protected abstract void onPostExecute(Object result);

    public final BackgroundTask execute(Void... params) {
        // Guards against reuse: a second execute throws, even after the task has finished.
        if (status != Status.PENDING) {
            throw new IllegalStateException("A task can be executed only once");
        }
        status = Status.RUNNING;
        // Runs synchronously on the calling thread, before the work is queued.
        onPreExecute();
        final Handler uiThread = new Handler(Looper.getMainLooper());
        SERIAL.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                uiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        });
        return this;
    }
}
