/*
 * Stand-in for the host program that loads the plug-in (not the real host): the names of the
 * host's events that the plug-in fires and follows.
 */
package com.st.microxplorer.util;

public interface GuiChangeEvents {

	/** The mode of an IP instance changed; the old value names the instance. */
	String EventMcuChangeMode = "EventMcuChangeMode";
	/** A clock of the RCC changed. */
	String EventGuiUpdateRccFrequencies = "EventGuiUpdateRccFrequencies";
	/** The host shows the state of each IP instance again. */
	String EventGuiRefreshIPState = "EventGuiRefreshIPState";
}
