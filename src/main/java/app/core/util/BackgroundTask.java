/*
 * Runs doInBackground on a shared cached thread pool, with onPreExecute before it and
 * onPostExecute after it on the main thread.
 */
package app.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work done off the main thread: onPreExecute and onPostExecute run on the main thread,
 * doInBackground on a worker.
 */
public abstract class BackgroundTask<P, G, R> {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks started together run
     * side by side.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract R doInBackground(P... params);

    public void onPostExecute(R result) {
    }

    @SafeVarargs
    public final void execute(final P... params) {
        // Runs on whatever thread calls execute, before the work is queued.
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(params);
                // The result is posted to the main looper. If doInBackground throws, this line is
                // never reached and onPostExecute does not run.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
