/*
 * Stand-in for the GeTui push SDK's PushManager, which no package registry serves.
 * No push server is reached: a receipt for a message is logged, and refused without its ids.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        boolean sent = taskid != null && messageid != null;
        Log.i("PushManager", "feedback " + actionid + " taskid=" + taskid + " messageid=" + messageid
                + (sent ? " sent" : " refused"));
        return sent;
    }
}
