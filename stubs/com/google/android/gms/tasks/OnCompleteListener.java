// Stand-in for the Play services Task listener used by the Firebase client (in-process).
package com.google.android.gms.tasks;

/** Told when a task has finished, whether it succeeded or failed. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
