/*
 * Stand-in for the host program that loads the plug-in (not the real host): the parameter table's
 * copy of an IP parameter, with the value being edited and the plug-in's valid flag.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.RefParameter;

public class Parameter {

	private final RefParameter refParameter;
	private String currentValue;
	private String previousValue;
	private boolean valid = true;
	private double min;
	private double max;
	private String minString;
	private String maxString;
	private String minHex;
	private String maxHex;

	public Parameter(RefParameter refParameter) {
		this.refParameter = refParameter;
		reload();
	}

	/** Takes the IP's value and range again; the valid flag stays as it is. */
	void reload() {
		setCurrentValue(refParameter.getValue());
		setMin(refParameter.getMin());
		setMinString(refParameter.getMinString());
		setMax(refParameter.getMax());
		setMaxString(refParameter.getMaxString());
	}

	public RefParameter getRefParameter() {
		return refParameter;
	}

	public String getName() {
		return refParameter.getName();
	}

	public boolean getHasCheck() {
		return refParameter.getHasCheck();
	}

	public String getCurrentValue() {
		return currentValue;
	}

	/** The value it had becomes the previous value. */
	public void setCurrentValue(String value) {
		previousValue = currentValue;
		currentValue = value;
	}

	public String getPreviousValue() {
		return previousValue;
	}

	public boolean getValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public String getMinString() {
		return minString;
	}

	public void setMinString(String minString) {
		this.minString = minString;
	}

	public String getMaxString() {
		return maxString;
	}

	public void setMaxString(String maxString) {
		this.maxString = maxString;
	}

	public void setMinHex(String minHex) {
		this.minHex = minHex;
	}

	public void setMaxHex(String maxHex) {
		this.maxHex = maxHex;
	}
}
