/*
 * Re-declares the plugin's pay entry activity inside this app's wxapi package, adding no behavior.
 */
package app.note.hushi.wxapi;

public class WXPayEntryActivity extends com.norremex.app.cordova_plugin.WXPayEntryActivity {
}
