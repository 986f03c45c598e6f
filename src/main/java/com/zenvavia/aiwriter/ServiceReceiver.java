package com.zenvavia.aiwriter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Each received broadcast creates and registers a new listener, so call-state changes reach
 * MyPhoneStateListener and update its static isRinging flag.
 */
public class ServiceReceiver extends BroadcastReceiver {
  TelephonyManager telephonyManager;

  @Override public void onReceive(Context context, Intent intent) {
    MyPhoneStateListener listener = new MyPhoneStateListener();
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
  }
}
