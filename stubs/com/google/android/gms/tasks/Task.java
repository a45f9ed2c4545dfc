// Stand-in for Play services' Task (not served by any registry here): completes once, telling its
// listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    Task() {
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * The activity is ignored, so the listener stays registered however long the activity lives,
     * unlike Play services, which drops activity-scoped listeners when the activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listeners.add(listener);
        if (complete) {
            notifyListeners();
        }
        return this;
    }

    void complete(Exception exception) {
        this.complete = true;
        this.exception = exception;
        notifyListeners();
    }

    private void notifyListeners() {
        final List<OnCompleteListener<TResult>> pending = new ArrayList<>(listeners);
        listeners.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OnCompleteListener<TResult> listener : pending) {
                    listener.onComplete(Task.this);
                }
            }
        });
    }
}
