package com.norremex.app.cordova_plugin;

import org.apache.cordova.CordovaPlugin;

/**
 * 本应用插件的基类。
 */
public class EAPlugin extends CordovaPlugin {
}
