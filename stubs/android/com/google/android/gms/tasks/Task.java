/*
 * Stand-in for Google Play services' Task (the Play services client is not to be had here): the
 * result is worked out for the given activity and handed to the listener on the main thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Task<TResult> {

  protected abstract TResult getResult(Context context);

  public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        listener.onSuccess(getResult(activity));
      }
    });
    return this;
  }
}
