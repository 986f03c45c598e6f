// Stand-in only (no such class in the pen SDK): the one entry through which a run feeds the SDK stand-in.
package com.tqltech.tqlpencomm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A run puts pens in range, writes dots, sets the battery and stores offline dots here. The SDK
 * stand-in (PenCommAgent, i) finds, connects and reports through it; every callback reaches the
 * listener later on the main looper, never inside the call that started it.
 */
public final class PenSimulator {
  /** Pens in range: MAC address to "refuses to connect". */
  static final Map<String, Boolean> pens = new LinkedHashMap<>();
  static final List<Dot> offlineDots = new ArrayList<>();
  static int support = 0;
  static int battery = 100;

  private PenSimulator() {}

  /** A pen comes into range; a running scan finds it. */
  public static void addPen(String mac) {
    putPen(mac, false);
  }

  /** A pen comes into range that refuses every connection. */
  public static void addRefusingPen(String mac) {
    putPen(mac, true);
  }

  private static void putPen(String mac, boolean refuses) {
    pens.put(mac, refuses);
    i scanner = i.instance;
    if (scanner != null) scanner.report(mac);
  }

  /** 0: Bluetooth LE present; 30001: no Bluetooth; 30002: no Bluetooth LE. */
  public static void setSupport(int code) {
    support = code;
  }

  /** The pen's battery level; a connected pen reports it at once. */
  public static void setBattery(final int percent) {
    battery = percent;
    final PenCommAgent agent = PenCommAgent.instance;
    if (agent != null && agent.connected != null) {
      post(() -> agent.listener.a((byte) percent, false));
    }
  }

  /** A dot written with the connected pen (hundredths 0, pressure 100). */
  public static void writeDot(int x, int y, int page, Dot.DotType type) {
    writeDot(dot(x, y, page, type));
  }

  public static void writeDot(final Dot dot) {
    final PenCommAgent agent = PenCommAgent.instance;
    if (agent != null && agent.connected != null) post(() -> agent.listener.a(dot));
  }

  /** A dot written while no app was connected: the pen keeps it until an offline transfer. */
  public static void storeOfflineDot(int x, int y, int page, Dot.DotType type) {
    offlineDots.add(dot(x, y, page, type));
  }

  /** The connected pen goes out of range or is switched off. */
  public static void dropConnection() {
    final PenCommAgent agent = PenCommAgent.instance;
    if (agent != null && agent.connected != null) {
      agent.connected = null;
      post(agent.listener::j);
    }
  }

  /** Every pen leaves, the state of a fresh machine (the connection too, without a callback). */
  public static void reset() {
    pens.clear();
    offlineDots.clear();
    support = 0;
    battery = 100;
    if (PenCommAgent.instance != null) PenCommAgent.instance.connected = null;
    if (i.instance != null) i.instance.listener = null;
  }

  static Dot dot(int x, int y, int page, Dot.DotType type) {
    Dot dot = new Dot();
    dot.x = x;
    dot.y = y;
    dot.PageID = page;
    dot.type = type;
    dot.force = 100;
    dot.timelong = System.currentTimeMillis();
    return dot;
  }

  static void post(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }
}
