// Stand-in for the pen SDK's BLE scanner (shrunken name e); only its listener interface is called.
package com.tqltech.tqlpencomm;

import android.bluetooth.BluetoothDevice;

public class e {
  /** Scan listener: a device found (with signal strength and advertisement), or a scan failure. */
  public interface a {
    void a(BluetoothDevice device, int rssi, byte[] record);

    void a(c error);
  }
}
