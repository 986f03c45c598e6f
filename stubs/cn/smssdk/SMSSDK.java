// Stand-in for MobSDK SMSSDK: makes a code per request, logs it as the SMS that was sent, accepts only that code.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Sends a new 4-digit code to the phone (here: the log); the previous code of that phone stops working. */
    public static void getVerificationCode(String country, String phone) {
        if (phone == null || phone.isEmpty()) {
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("no phone number"));
            return;
        }
        String code;
        do {
            // The code is made and checked on the device and only logged, whereas SMSSDK sends it
            // by SMS and checks it on its server.
            code = String.format("%04d", random.nextInt(10000));
        } while ("1234".equals(code)); // 1234 is never sent, so a run can type it as a wrong code
        synchronized (SMSSDK.class) {
            codes.put(country + phone, code);
        }
        Log.i(TAG, "SMS to +" + country + " " + phone + ": code " + code);
        // Always FALSE here, so a code must always be typed, whereas SMSSDK passes TRUE when it
        // verified the number without one.
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /** Accepts only the last code sent to the phone; an accepted code is used up. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (SMSSDK.class) {
            sent = codes.get(country + phone);
            if (sent != null && sent.equals(code)) {
                codes.remove(country + phone);
            }
        }
        if (sent != null && sent.equals(code)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            Log.i(TAG, "wrong code " + code + " for +" + country + " " + phone);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalStateException("wrong verification code"));
        }
    }

    /** Results reach the handlers later on the main looper, never inside the request call. */
    private static void deliver(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<EventHandler> copy;
                synchronized (SMSSDK.class) {
                    copy = new ArrayList<>(handlers);
                }
                for (EventHandler handler : copy) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
