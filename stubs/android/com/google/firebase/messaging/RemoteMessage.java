/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (the Firebase client is not to be had
 * here): a data message from a sender.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
  private final String from;
  private final Map<String, String> data;

  public RemoteMessage(String from, Map<String, String> data) {
    this.from = from;
    this.data = data;
  }

  public String getFrom() {
    return from;
  }

  public Map<String, String> getData() {
    return data;
  }

  /** A data message carries no notification part. */
  public Notification getNotification() {
    return null;
  }

  public static class Notification {
  }
}
