/*
 * Stand-in for the Tencent cloud video player SDK (com.tencent.qcload.playersdk), which no package
 * registry serves. Nothing is decoded: the player shows its menu and a full-screen toggle, reports
 * state 3 (playing) once on screen, and keeps the position it is sought to. Only the members this
 * app calls.
 */
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {
    void onError(Exception ex);
    void onStateChanged(int state);
}
