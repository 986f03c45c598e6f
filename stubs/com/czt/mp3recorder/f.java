// Stands for com.czt.mp3recorder's library setup class (not served; shrunken names as called): keeps the context and the debug flag.
package com.czt.mp3recorder;

import android.content.Context;

public class f {
    static Context context;
    static boolean debug;

    public static void a(Context context, boolean debug) {
        f.context = context.getApplicationContext();
        f.debug = debug;
    }
}
