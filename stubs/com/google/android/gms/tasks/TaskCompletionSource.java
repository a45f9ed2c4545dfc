// Stand-in for Play services' TaskCompletionSource: completes its Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    /**
     * The result is dropped and a second completion is not refused, unlike Play services, which
     * keeps the result for getResult and throws once the task is complete.
     */
    public void setResult(TResult result) {
        task.complete(null);
    }

    public void setException(Exception exception) {
        task.complete(exception);
    }
}
