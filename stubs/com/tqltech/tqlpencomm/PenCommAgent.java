// Stand-in for the pen SDK's agent (com.tqltech.tqlpencomm.PenCommAgent): connects to pens that PenSimulator puts in range.
package com.tqltech.tqlpencomm;

import android.content.Context;

public class PenCommAgent {
  static PenCommAgent instance;
  com.tqltech.tqlpencomm.a.e listener;
  /** MAC address of the connected pen, or null. */
  String connected;
  private boolean transferring;

  public static synchronized PenCommAgent GetInstance(Context context) {
    if (instance == null) instance = new PenCommAgent();
    return instance;
  }

  /** Sets the pen signal listener. */
  public void a(com.tqltech.tqlpencomm.a.e listener) {
    this.listener = listener;
  }

  /** Sets the coordinate format; the stand-in has only one. */
  public void a(int format) {}

  /** Whether the pen with this address is connected. */
  public boolean a(String mac) {
    return mac != null && mac.equals(connected);
  }

  /**
   * Starts connecting: false for a pen not in range; otherwise true, and later onConnected, or
   * onDisconnected when the pen refuses.
   */
  public boolean b(final String mac) {
    final Boolean refuses = PenSimulator.pens.get(mac);
    if (refuses == null) return false;
    PenSimulator.post(() -> {
      if (refuses) {
        listener.j();
      } else {
        connected = mac;
        listener.k();
      }
    });
    return true;
  }

  /** Disconnects the pen; onDisconnected follows. */
  public void c(String mac) {
    if (mac == null || !mac.equals(connected)) return;
    connected = null;
    transferring = false;
    PenSimulator.post(listener::j);
  }

  /** A pen setting switched at connect time; the stand-in has nothing to switch. */
  public void a(Boolean on) {}

  /** Starts (true) or stops (false) the transfer of the dots the pen stored offline. */
  public void a(boolean start) {
    transferring = start && connected != null;
    if (!transferring) return;
    final int total = PenSimulator.offlineDots.size();
    PenSimulator.post(() -> listener.b(true));
    for (int n = 0; n < total; n++) {
      final int sent = n + 1;
      PenSimulator.post(() -> {
        if (!transferring || PenSimulator.offlineDots.isEmpty()) return;
        listener.b(PenSimulator.offlineDots.remove(0));
        listener.b(sent * 100 / total);
      });
    }
    PenSimulator.post(() -> {
      if (transferring) listener.a(true);
      transferring = false;
    });
  }

  /** Asks for the number of offline dots; answered through a(int). */
  public void g() {
    if (connected == null) return;
    final int count = PenSimulator.offlineDots.size();
    PenSimulator.post(() -> listener.a(count));
  }

  /** Asks for the pen status; answered through a(j) with the battery level. */
  public void h() {
    if (connected == null) return;
    final j status = new j();
    status.e = PenSimulator.battery;
    PenSimulator.post(() -> listener.a(status));
  }

  /** Pauses a running offline transfer. */
  public void i() {
    transferring = false;
  }
}
