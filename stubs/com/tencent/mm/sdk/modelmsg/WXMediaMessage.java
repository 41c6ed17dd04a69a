/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves in this
 * package. WeChat is not rebuilt: requests start the installed WeChat app (com.tencent.mm) with
 * their fields as extras, and WeChat answers with an intent whose extras are read back (see
 * openapi.WXApi). Only the members this app calls.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
