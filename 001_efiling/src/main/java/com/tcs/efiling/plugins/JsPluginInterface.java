/*
 * Passes a script call to the plugin registered under the given id, returning Boolean false for
 * unknown ids.
 */
package com.tcs.efiling.plugins;

import netscape.javascript.JSObject;

public class JsPluginInterface {

    public Object invoke(String id, String actionType, JSObject args) {

        Plugin plugin = PluginRegistry.getPlugin(id);
        if (plugin != null) {
            return plugin.invoke(actionType, args);
        }
        return false;
    }

}
