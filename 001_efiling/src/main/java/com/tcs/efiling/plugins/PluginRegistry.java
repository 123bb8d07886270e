/*
 * Holds a static id-to-plugin map that init() fills from service-provider entries, initialising
 * each plugin first; getPlugin returns null before init or for unknown ids.
 */
package com.tcs.efiling.plugins;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class PluginRegistry {

    private final static Map<String, Plugin> plugins = new HashMap<>();

    public static Plugin getPlugin(String id) {
        return plugins.get(id);
    }

    public static void init() {
        plugins.clear();
        ServiceLoader<Plugin> pluginsLoader = ServiceLoader.load(Plugin.class);
        Iterator<Plugin> iterator = pluginsLoader.iterator();
        while (iterator.hasNext()) {
            Plugin plugin = iterator.next();
            plugin.init();
            // A plugin whose id is already present replaces the earlier one.
            plugins.put(plugin.getId(), plugin);
        }
    }

}
