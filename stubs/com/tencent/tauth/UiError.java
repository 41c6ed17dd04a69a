/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth), which no package registry serves.
 * QQ and its sign-in service are not rebuilt: login and share start QQ for a result, and the
 * intent QQ answers with becomes onComplete / onError / onCancel. Only the members this app calls.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
