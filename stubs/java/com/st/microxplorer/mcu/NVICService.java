/*
 * Stand-in for the host program that loads the plug-in (not the real host): the interrupt
 * controller service, which only records the IPs that the plug-ins say they depend on.
 */
package com.st.microxplorer.mcu;

import java.util.LinkedHashSet;
import java.util.Set;

public class NVICService {

	private final Set<String> ipDependencies = new LinkedHashSet<>();

	/** Records the name once, however often it is added. */
	public void addIPDependency(String ipName) {
		ipDependencies.add(ipName);
	}

	public Set<String> getIPDependencies() {
		return ipDependencies;
	}
}
