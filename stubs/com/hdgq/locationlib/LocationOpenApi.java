package com.hdgq.locationlib;

import android.content.Context;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the location SDK that reports a device's position for shipping notes to a remote
 * platform. No position is taken or sent: it checks what it is given and keeps the running notes.
 */
public class LocationOpenApi {
  private static boolean initialized;
  private static final Set<String> running = new HashSet<>();

  public static void init(
      Context context, String err, String key, String port, String ip, OnResultListener listener) {
    String[] args = {err, key, port, ip};
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null || args[i].isEmpty()) {
        listener.onFailure("100", "init argument " + (i + 1) + " is empty");
        return;
      }
    }
    initialized = true;
    listener.onSuccess();
  }

  public static void start(Context context, ShippingNoteInfo[] infos, OnResultListener listener) {
    if (!initialized) {
      listener.onFailure("200", "start called before a successful init");
    } else if (infos.length == 0) {
      listener.onFailure("201", "no shipping notes to start");
    } else {
      for (ShippingNoteInfo info : infos) {
        running.add(info.getShippingNoteNumber());
      }
      listener.onSuccess();
    }
  }

  public static void stop(Context context, ShippingNoteInfo[] infos, OnResultListener listener) {
    for (ShippingNoteInfo info : infos) {
      if (!running.contains(info.getShippingNoteNumber())) {
        listener.onFailure("300", "shipping note " + info.getShippingNoteNumber() + " is not running");
        return;
      }
    }
    for (ShippingNoteInfo info : infos) {
      running.remove(info.getShippingNoteNumber());
    }
    listener.onSuccess();
  }
}
