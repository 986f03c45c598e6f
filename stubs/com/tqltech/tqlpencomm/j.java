// Stand-in for the pen SDK's pen status (shrunken name j): what a status request answers.
package com.tqltech.tqlpencomm;

public class j {
  /** Battery level in percent. */
  public int e;
}
