/*
 * Re-declares the plugin's entry activity inside this app's wxapi package, adding no behavior.
 */
package app.note.hushi.wxapi;

public class WXEntryActivity extends com.norremex.app.cordova_plugin.WXEntryActivity {
}
