// Stand-in for the pen SDK's Bluetooth error (shrunken name c), reported to a scan listener.
package com.tqltech.tqlpencomm;

public class c extends Exception {
  public c(String message) {
    super(message);
  }
}
