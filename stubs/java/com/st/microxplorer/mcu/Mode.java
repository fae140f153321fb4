/*
 * Stand-in for the host program that loads the plug-in (not the real host): a mode of an IP
 * instance, such as "Asynchronous".
 */
package com.st.microxplorer.mcu;

public class Mode {

	private final String internalName;

	public Mode(String internalName) {
		this.internalName = internalName;
	}

	public String getInternalName() {
		return internalName;
	}

	@Override
	public String toString() {
		return internalName;
	}
}
