/*
 * Stand-in for the host program that loads the plug-in (not the real host): what the host asks of
 * a plug-in that configures an IP instance.
 */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;

import java.awt.Component;
import java.util.List;

public abstract class IPUIPlugin {

	/** Set by the host before onEnable. */
	protected Mcu mcu;
	protected IP ip;
	/** The instance's state, such as "NotConfigured", "Configured" or "Error". */
	protected String mState;

	public abstract Component getUI();

	public abstract void onEnable();

	public abstract void onDisable();

	public abstract void setConfigurationState();

	public abstract List<String> getDependencyList();

	public String getState() {
		return mState;
	}
}
