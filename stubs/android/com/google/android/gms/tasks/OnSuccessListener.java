/*
 * Stand-in for Google Play services' OnSuccessListener (the Play services client is not to be had
 * here).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
