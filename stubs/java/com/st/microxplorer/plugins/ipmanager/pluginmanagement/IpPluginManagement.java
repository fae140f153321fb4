/*
 * Stand-in for the host program that loads the plug-in (not the real host): the plug-in classes
 * registered for the IP instances whose names match a pattern.
 */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.util.LinkedHashMap;
import java.util.Map;

public class IpPluginManagement {

	private static final Map<String, Class<?>> views = new LinkedHashMap<>();

	/** @param ipMatch a regular expression that the instance names must match */
	public static void registerViewForDebug(Class<?> pluginClass, String ipMatch) {
		views.put(ipMatch, pluginClass);
	}

	/** Creates the plug-in registered for the instance, with its IP and MCU set; null when none is. */
	public static IPUIPlugin createPlugin(IP ip, Mcu mcu) throws ReflectiveOperationException {
		for (Map.Entry<String, Class<?>> view : views.entrySet()) {
			if (ip.getInstanceName().matches(view.getKey())) {
				IPUIPlugin plugin = (IPUIPlugin) view.getValue().getDeclaredConstructor().newInstance();
				plugin.ip = ip;
				plugin.mcu = mcu;
				return plugin;
			}
		}
		return null;
	}
}
