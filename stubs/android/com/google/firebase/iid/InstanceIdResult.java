/*
 * Stand-in for Firebase's InstanceIdResult (the Firebase client is not to be had here).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
  String getToken();
}
