package com.appyet.activity.forum;

import android.widget.TextView;

import app.core.util.BackgroundTask;

/**
 * A forum call run off the main thread; then onDone, or the forum's refusal in the error view.
 */
abstract class ForumAction extends BackgroundTask<Void, Void, String> {
    private final TextView error;

    ForumAction(TextView error) {
        this.error = error;
    }

    abstract void call() throws Exception;

    abstract void onDone();

    @Override
    public String doInBackground(Void... params) {
        try {
            // Runs off the main thread, so it must not touch views.
            call();
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public void onPostExecute(String refusal) {
        // null means call() finished without throwing.
        if (refusal == null) {
            onDone();
        } else {
            error.setText(refusal);
        }
    }
}
