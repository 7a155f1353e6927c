// Stand-in for the Play services Task listener used by the Firebase client (in-process).
package com.google.android.gms.tasks;

/** Told the result of a task that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
