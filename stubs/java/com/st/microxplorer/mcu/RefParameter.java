/*
 * Stand-in for the host program that loads the plug-in (not the real host): a parameter of an IP
 * instance as the MCU description defines it, with the value the IP holds.
 */
package com.st.microxplorer.mcu;

import java.util.List;

public class RefParameter {

	private final String name;
	private final boolean hasCheck;
	private final List<String> choices;
	private String value;
	private String defaultValue;
	private double min;
	private double max;
	private String minString;
	private String maxString;

	/**
	 * @param spec "default;checked;min;max;choices", choices separated by commas; the fields after
	 *             the default may be left out
	 */
	public RefParameter(String name, String spec) {
		String[] fields = (spec + ";;;;").split(";", -1);
		this.name = name;
		value = defaultValue = fields[0];
		hasCheck = Boolean.parseBoolean(fields[1]);
		setMin(fields[2].isEmpty() ? 0 : Double.parseDouble(fields[2]));
		setMax(fields[3].isEmpty() ? 0 : Double.parseDouble(fields[3]));
		choices = Mcu.list(fields[4]);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean getHasCheck() {
		return hasCheck;
	}

	/** The values the table offers for this parameter; empty when any text is taken. */
	public List<String> getChoices() {
		return choices;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
		minString = text(min);
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
		maxString = text(max);
	}

	public String getMinString() {
		return minString;
	}

	public String getMaxString() {
		return maxString;
	}

	/** A whole number without its ".0". */
	private static String text(double number) {
		return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
	}
}
