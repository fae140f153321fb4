/*
 * Stand-in for the host program that loads the plug-in (not the real host): one row of the
 * parameter table.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

public class ParameterProperty {

	private final Parameter parameter;
	private boolean changedDueToDependency;
	private String shortDescription;

	public ParameterProperty(Parameter parameter) {
		this.parameter = parameter;
		updateShortDescription();
	}

	public String getName() {
		return parameter.getName();
	}

	public Parameter getCorrespondingParameter() {
		return parameter;
	}

	public boolean isChangedDueToDependency() {
		return changedDueToDependency;
	}

	public void setChangedDueToDependency(boolean changedDueToDependency) {
		this.changedDueToDependency = changedDueToDependency;
	}

	/** Makes the row's tooltip from the parameter's range and the dependency mark. */
	public void updateShortDescription() {
		shortDescription = getName()
				+ (parameter.getHasCheck() ? ": from " + parameter.getMinString() + " to " + parameter.getMaxString() : "")
				+ (changedDueToDependency ? " (changed due to a dependency)" : "");
	}

	public String getShortDescription() {
		return shortDescription;
	}
}
