package com.tcs.efiling.plugins;

import netscape.javascript.JSObject;

/**
 * This class must be registered in the META-INF/services folder with the name com.tcs.efiling.plugins.Plugin
 *
 */
public interface Plugin {

    /**
     * Returns the id of this plugin. This id is used to invoke the plugin using Java Script.
     *
     * @return String ID for this plugin
     */
    public String getId();

    /**
     * Used for initialization of the plugin. This method is called when the plugins are loaded by calling {@link PluginRegistry#init()} You should
     * use this method for initialization activities (e.g. Loading configuration, open network connection etc). The web page which uses this plugin
     * must call the <code>PluginRegistry.init()</code> method before invoking any other Javascript method .
     */
    public void init();

    /**
     * Handles the invocation of the plugin by the given actionType and arguments.
     *
     * @param actionType Type of action to be performed (e.g. IMPORT_CSV)
     * @param args Data which is send by the Javascript caller to identify the context of the request (e.g. Table Id)
     * @return arbitrary data which is transferred to the Java Script caller as a result
     */
    public Object invoke(String actionType, JSObject args);

}
