/*
 * Stand-in for the host program that loads the plug-in (not the real host): an IP instance of the
 * MCU, such as USART1, with its modes and the parameters of each mode from the MCU description.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IP {

	/** Answers the clock conditions of the MCU. */
	public final ConditionParser parser;

	private final String name;
	private final String instanceName;
	private final List<Mode> modes = new ArrayList<>();
	private final Map<Mode, List<String>> parameterNames = new HashMap<>();
	private final Map<String, RefParameter> refParameters = new LinkedHashMap<>();
	private final List<String> sharedComponents;
	private Mode currentMode;

	/**
	 * Reads, by the instance's name or else by its IP's name (the instance's name without its
	 * number): "modes", "shared" and, for each mode, its parameter names; each parameter from
	 * "NAME.param" (see RefParameter).
	 */
	IP(String instanceName, Properties description, ConditionParser parser) {
		this.instanceName = instanceName;
		this.name = instanceName.replaceAll("[0-9]+$", "");
		this.parser = parser;
		for (String modeName : Mcu.list(property(description, "modes"))) {
			Mode mode = new Mode(modeName);
			modes.add(mode);
			parameterNames.put(mode, Mcu.list(property(description, modeName)));
			for (String parameterName : parameterNames.get(mode)) {
				refParameters.computeIfAbsent(parameterName,
						key -> new RefParameter(key, description.getProperty(key + ".param", "")));
			}
		}
		currentMode = modes.isEmpty() ? null : modes.get(0);
		sharedComponents = Mcu.list(property(description, "shared"));
	}

	private String property(Properties description, String key) {
		return description.getProperty(instanceName + "." + key, description.getProperty(name + "." + key));
	}

	public String getName() {
		return name;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public List<Mode> getModes() {
		return modes;
	}

	public void setCurrentMode(Mode mode) {
		currentMode = mode;
	}

	/** The current mode alone; empty when the instance has no mode. */
	public List<Mode> getModesSet() {
		return currentMode == null ? List.of() : List.of(currentMode);
	}

	/** The parameters of the current mode. */
	public List<RefParameter> getRefParameters() {
		List<RefParameter> parameters = new ArrayList<>();
		for (String parameterName : parameterNames.getOrDefault(currentMode, List.of())) {
			parameters.add(refParameters.get(parameterName));
		}
		return parameters;
	}

	public RefParameter getRefParameter(String parameterName) {
		return refParameters.get(parameterName);
	}

	/** The value the IP holds for the parameter, null when it has no such parameter. */
	public String getParameter(String parameterName) {
		RefParameter parameter = refParameters.get(parameterName);
		return parameter == null ? null : parameter.getValue();
	}

	public List<String> getSharedComponents() {
		return sharedComponents;
	}
}
