/*
 * Stand-in for the host program that loads the plug-in (not the real host): keeps the table's
 * Parameters of an IP instance in step with the IP.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.RefParameter;

import java.util.ArrayList;
import java.util.List;

public class ParamManager {

	private final IP ip;
	private final List<Parameter> parameters = new ArrayList<>();
	private String configurationState = "NotConfigured";

	public ParamManager(IP ip) {
		this.ip = ip;
		updateIpParameters();
	}

	/** A Parameter for each parameter of the IP's current mode. */
	public List<Parameter> getIpParameters() {
		return parameters;
	}

	/**
	 * Reloads values and ranges from the IP into the same Parameters, keeping their valid flags,
	 * and adds or drops Parameters as the current mode's parameters differ.
	 */
	public void updateIpParameters() {
		List<Parameter> updated = new ArrayList<>();
		for (RefParameter refParameter : ip.getRefParameters()) {
			Parameter parameter = parameters.stream().filter(kept -> kept.getRefParameter() == refParameter)
					.findFirst().orElseGet(() -> new Parameter(refParameter));
			parameter.reload();
			updated.add(parameter);
		}
		parameters.clear();
		parameters.addAll(updated);
	}

	/** Writes the Parameter's value into the IP; its valid flag stays as it is. */
	public void setParameter(Parameter parameter) {
		parameter.getRefParameter().setValue(parameter.getCurrentValue());
	}

	public void restoreDefaultValuesParameters() {
		for (RefParameter refParameter : ip.getRefParameters()) {
			refParameter.setValue(refParameter.getDefaultValue());
		}
	}

	public boolean hasOnlyValidValues() {
		return parameters.stream().allMatch(Parameter::getValid);
	}

	/** "NotConfigured" while every value equals its default, else "Configured". */
	public void setConfigurationState() {
		configurationState = ip.getRefParameters().stream()
				.allMatch(refParameter -> refParameter.getValue().equals(refParameter.getDefaultValue()))
						? "NotConfigured" : "Configured";
	}

	public String getConfigurationState() {
		return configurationState;
	}

	/** The shared components that the MCU description lists for the instance. */
	public List<String> fetchSharedComponentsDependency() {
		return new ArrayList<>(ip.getSharedComponents());
	}
}
