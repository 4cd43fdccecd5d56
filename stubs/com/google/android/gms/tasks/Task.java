// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): the result of an asynchronous call.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    /** Calls the listener once the task is complete: at once if it already is. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
