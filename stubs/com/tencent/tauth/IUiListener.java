/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth), which no package registry serves.
 * QQ and its sign-in service are not rebuilt: login and share start QQ for a result, and the
 * intent QQ answers with becomes onComplete / onError / onCancel. Only the members this app calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError error);
    void onCancel();
}
