package com.zenvavia.aiwriter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The first received broadcast creates and registers the process's one listener, so call-state
 * changes reach MyPhoneStateListener and update its static isRinging flag; later broadcasts find it
 * listening.
 */
public class ServiceReceiver extends BroadcastReceiver {
  TelephonyManager telephonyManager;
  private static MyPhoneStateListener listener;

  @Override public void onReceive(Context context, Intent intent) {
    if (listener == null) {
      listener = new MyPhoneStateListener();
      telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
  }
}
