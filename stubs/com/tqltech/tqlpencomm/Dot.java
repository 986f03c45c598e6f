// Stand-in for the pen SDK's dot model (com.tqltech.tqlpencomm.Dot): one sample of the pen tip.
package com.tqltech.tqlpencomm;

public class Dot {
  public enum DotType { PEN_DOWN, PEN_MOVE, PEN_UP }

  /** Position in code units (x, y) plus hundredths (fx, fy), pressure, paper page and time. */
  public int x;
  public int y;
  public int fx;
  public int fy;
  public int force;
  public int PageID;
  public long timelong;
  public DotType type;

  @Override public String toString() {
    return "Dot{page=" + PageID + ", x=" + x + "." + fx + ", y=" + y + "." + fy + ", force=" + force
        + ", type=" + type + ", time=" + timelong + "}";
  }
}
