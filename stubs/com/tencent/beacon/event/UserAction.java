/*
 * Stand-in for Tencent's beacon analytics SDK (UserAction), which no package registry serves.
 * No report server is reached: starting the analytics is only logged.
 */
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

public class UserAction {
    public static void initUserAction(Context context) {
        Log.i("UserAction", "initUserAction " + context.getPackageName());
    }
}
