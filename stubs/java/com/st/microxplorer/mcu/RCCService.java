/*
 * Stand-in for the host program that loads the plug-in (not the real host): the clock service,
 * which holds the clock choices of each IP instance from the MCU description and the one selected.
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RCCService {

	/** Per instance, its clock choices with their frequencies in Hz. */
	private final Map<String, Map<String, Double>> clockChoices = new HashMap<>();
	private final Map<String, String> selectedClocks = new HashMap<>();
	/** Per instance, the RCC parameters it owns with their maximum frequencies. */
	private final Map<String, HashMap<RefParameter, Double>> clockParameters = new HashMap<>();

	/**
	 * Reads "INSTANCE.clocks=NAME:HZ,..." (the first choice selected) and
	 * "INSTANCE.clockParams=NAME:MAXHZ,..." for each instance.
	 */
	RCCService(Properties description, List<String> instances) {
		for (String instance : instances) {
			Map<String, Double> choices = frequencies(description.getProperty(instance + ".clocks"));
			clockChoices.put(instance, choices);
			choices.keySet().stream().findFirst().ifPresent(first -> selectedClocks.put(instance, first));
			HashMap<RefParameter, Double> parameters = new LinkedHashMap<>();
			frequencies(description.getProperty(instance + ".clockParams"))
					.forEach((name, frequency) -> parameters.put(new RefParameter(name, ""), frequency));
			clockParameters.put(instance, parameters);
		}
	}

	/** The pairs of "NAME:HZ,...", in their order. */
	private static Map<String, Double> frequencies(String text) {
		Map<String, Double> frequencies = new LinkedHashMap<>();
		for (String pair : Mcu.list(text)) {
			String[] nameAndFrequency = pair.split(":");
			frequencies.put(nameAndFrequency[0], Double.valueOf(nameAndFrequency[1]));
		}
		return frequencies;
	}

	public Set<String> getClockChoices(String instance) {
		return clockChoices.getOrDefault(instance, Map.of()).keySet();
	}

	public void selectClock(String instance, String clockName) {
		selectedClocks.put(instance, clockName);
	}

	/** The frequency of the instance's selected clock, 0 when it has none. */
	public double getClockFrequency(String instance) {
		String clockName = selectedClocks.get(instance);
		return clockName == null ? 0 : clockChoices.get(instance).get(clockName);
	}

	public String getClockName(String instance) {
		return selectedClocks.get(instance);
	}

	public HashMap<RefParameter, Double> getClockMaxFrequencies(String instance) {
		return clockParameters.getOrDefault(instance, new HashMap<>());
	}

	public List<RefParameter> getRefParamsByIpOwner(String instance) {
		return new ArrayList<>(getClockMaxFrequencies(instance).keySet());
	}

	/** True for "INSTANCESourceCLOCK" and "INSTANCECLKSOURCE_CLOCK" when CLOCK is selected. */
	boolean checkCondition(String condition) {
		for (Map.Entry<String, String> selected : selectedClocks.entrySet()) {
			String instance = selected.getKey();
			if (condition.equals(instance + "Source" + selected.getValue())
					|| condition.equals(instance + "CLKSOURCE_" + selected.getValue())) {
				return true;
			}
		}
		return false;
	}
}
