/*
 * One-method callback; implementers receive the index as a plain int.
 */
package com.zenvavia.aiwriter.regionpicker;

/**
 * Told the position a LoopView wheel has come to rest on.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
