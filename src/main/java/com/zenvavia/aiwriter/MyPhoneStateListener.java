/*
 * Tracks phone call state in the static isRinging flag, visible across the process. Ringing sets
 * it and posts a PenEvent on EventBus, and idle or off-hook clears it.
 */
package com.zenvavia.aiwriter;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvavia.lib.pen.PenEvent;

import org.greenrobot.eventbus.EventBus;

public class MyPhoneStateListener extends PhoneStateListener {
  /**
   * Static, so one value is shared by every listener instance; states outside the three cases
   * leave it unchanged.
   */
  public static Boolean isRinging = false;

  @Override public void onCallStateChanged(int state, String phoneNumber) {
    switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        //挂机
        Log.d(MyPhoneStateListener.class.getSimpleName(), "IDLE_挂机了");
        isRinging = false;
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        //来电
        Log.d(MyPhoneStateListener.class.getSimpleName(), "RINGING来电了");
        isRinging = true;
        // A new event is posted on each ringing callback, so repeated ringing reports post
        // repeatedly.
        PenEvent penEvent = new PenEvent(520200);
        EventBus.getDefault().post(penEvent);
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        //通话中
        Log.d(MyPhoneStateListener.class.getSimpleName(), "OFFHOOK_通话中");
        isRinging = false;
        break;
    }
  }
}
