package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.app.Activity;

/**
 * Runs doInBackground on a new thread, then onPostExecute on the activity's main thread.
 */
public abstract class ProcessSyncTask {

    private final Activity activity;

    public ProcessSyncTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        new Thread(() -> {
            doInBackground();
            activity.runOnUiThread(this::onPostExecute);
        }).start();
    }
}
