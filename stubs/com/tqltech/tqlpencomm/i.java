// Stand-in for the pen SDK's scan facade (shrunken name i): finds the pens PenSimulator puts in range.
package com.tqltech.tqlpencomm;

import android.bluetooth.BluetoothManager;
import android.content.Context;

public class i {
  static i instance;
  private Context context;
  e.a listener;

  public static synchronized i a(Context context) {
    if (instance == null) instance = new i();
    instance.context = context.getApplicationContext();
    return instance;
  }

  /** 0 when Bluetooth LE is present, 30001 without Bluetooth, 30002 without Bluetooth LE. */
  public int d() {
    return PenSimulator.support;
  }

  /** Starts scanning: every pen in range, and each that comes into range later, is reported. */
  public void a(int mode, e.a listener) {
    this.listener = listener;
    for (String mac : PenSimulator.pens.keySet()) report(mac);
  }

  /** Stops scanning. */
  public void e() {
    listener = null;
  }

  void report(final String mac) {
    final e.a target = listener;
    if (target == null) return;
    PenSimulator.post(() -> {
      if (listener != target) return;
      BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      // The signal strength is fixed at -50 and the advertisement record is empty; a real scan
      // reports measured values.
      target.a(manager.getAdapter().getRemoteDevice(mac), -50, new byte[0]);
    });
  }
}
