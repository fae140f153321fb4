/*
 * Stand-in for the host program that loads the plug-in (not the real host): an MCU read from a
 * description of stubs/mcu, a java.util.Properties file.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Mcu {

	private final String name;
	private final String family;
	private final Map<String, IP> ips = new LinkedHashMap<>();
	private final RCCService rccService;
	private final NVICService nvicService = new NVICService();

	/** Reads "name", "family", "ips" (the instance names) and each instance (see IP, RCCService). */
	public Mcu(Properties description) {
		name = description.getProperty("name");
		family = description.getProperty("family");
		List<String> instances = list(description.getProperty("ips"));
		rccService = new RCCService(description, instances);
		for (String instance : instances) {
			ips.put(instance, new IP(instance, description, rccService::checkCondition));
		}
	}

	/** The trimmed items of a comma-separated text; empty for null or blank text. */
	static List<String> list(String text) {
		List<String> items = new ArrayList<>();
		if (text != null && !text.isBlank()) {
			Arrays.stream(text.split(",")).map(String::trim).forEach(items::add);
		}
		return items;
	}

	public String getName() {
		return name;
	}

	public String getFamily() {
		return family;
	}

	public IP getIP(String instanceName) {
		return ips.get(instanceName);
	}

	public Collection<IP> getIPs() {
		return ips.values();
	}

	public RCCService getRCCService() {
		return rccService;
	}

	public NVICService getNVICService() {
		return nvicService;
	}
}
