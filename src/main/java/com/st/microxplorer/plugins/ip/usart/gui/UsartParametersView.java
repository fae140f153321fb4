/*
 * Parameter view for the USART IP that adds cross-parameter checks on top of the generic view.
 * When a field is edited, verifyFieldAction picks a UsartManager check by parameter name. It
 * writes each parameter that check returns back into the ParamManager and remembers which other
 * properties changed. The populating hook later marks those properties as changed by dependency
 * and flags the parameters the manager lists as invalid. m_bLock blocks apply and save while a
 * verification is running.
 */
package com.st.microxplorer.plugins.ip.usart.gui;

import com.st.microxplorer.mcu.RefParameter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;
import com.st.microxplorer.util.GuiChangeEvents;

import java.util.ArrayList;
import java.util.List;

public class UsartParametersView extends IpParametersView implements UsartConstants {

	private static final long serialVersionUID = -8484660612570181859L;

	private UsartManager m_clUsartManager = null;
	private ParamManager m_clParameterManager = null;

	/**
	 * Names of properties that changed as a side effect of the last update. updateParameters fills
	 * it, the populating hook reads it and apply clears it.
	 */
	private List<String> m_clParamPropertyNameList;
	/**
	 * Set only for the duration of verifyFieldAction, so apply does nothing and save returns false
	 * if either runs meanwhile.
	 */
	private boolean m_bLock = false;

	public UsartParametersView(ParamManager clParameterManager, UsartManager clUsartManager)
	{
		super(clParameterManager);
		m_clParameterManager = clParameterManager;
		// The USART manager and the name list are set only when the IP has parameters. Otherwise
		// they stay null, and verifyFieldAction, the populating hook and the clock recheck of
		// restoreDefaultValues do nothing, and apply clears no list.
		if(m_clParameterManager.getIpParameters().size() != 0) {
			m_clUsartManager = clUsartManager;
			m_clParamPropertyNameList = new ArrayList<String>();

			Parameter clParameter = getParameter(Parameter_PrescalerCte);
			if(clParameter == null)
				clParameter = getParameter(Parameter_BaudRateCte);
			// The clock calculation runs here only when neither a Prescaler nor a BaudRate
			// parameter is found; bFirst true keeps the results out of the dependency name list.
			if(clParameter == null) {
				List<Parameter> clUpdateParamList = m_clUsartManager.clockChange(true);
				updateParameters(true, clParameter, clUpdateParamList);
			}
		}
	}


	public boolean restoreDefaultValues()
	{
		// Defaults are restored, reloaded and then recomputed from the clock before the view is
		// rebuilt.
		paramManager.restoreDefaultValuesParameters();
		paramManager.updateIpParameters();

		if (m_clUsartManager != null)
			m_clUsartManager.clockChange(false);

		rebuild();
		return true;
	}

	@Override
	public IpParametersView clone()
	{
		// The constructor runs again, so the clone repeats the parameter-count check and may redo
		// the initial clock calculation.
		return new UsartParametersView(m_clParameterManager, m_clUsartManager);
	}

	@Override
	public void verifyFieldAction(ParameterProperty clParameterProperty)
	{
		List<Parameter> clUpdateParamList = null;

		RefParameter clBaudRateRefParameter = null;
		// The generic verification runs before the USART-specific one.
		super.verifyFieldAction(clParameterProperty);

		m_bLock = true;
		if(m_clUsartManager != null )
		{
			// Fetched up front because the OverSampling case rechecks the baud rate rather than
			// the edited field.
			Parameter clBaudRateParameter =getParameter(Parameter_BaudRateCte);
			Parameter clSourceParameter = clParameterProperty.getCorrespondingParameter();
			if(clSourceParameter != null)
			{
				switch (clSourceParameter.getName()) {
				case Parameter_BaudRateCte:
					if(clSourceParameter.getHasCheck())
					{
						m_clUsartManager.verifyMinMaxBaudRate(clSourceParameter);
						clUpdateParamList = m_clUsartManager.verifyValueBaudRate(this, clSourceParameter, false);
					}
					break;
				case Parameter_OverSamplingCte:
					// An oversampling change is checked through the baud rate, and only when a
					// BaudRate parameter exists and has its check enabled.
					if (clBaudRateParameter!=null && clBaudRateParameter.getHasCheck()) {
						m_clUsartManager.verifyMinMaxBaudRate(clBaudRateParameter);
						clBaudRateRefParameter = m_clUsartManager.getIp().getRefParameter(Parameter_BaudRateCte);
						savedParametersBeforePropertyChange.remove(clBaudRateRefParameter);//delete the old baudrate value
						clUpdateParamList = m_clUsartManager.verifyValueBaudRate(this, clSourceParameter, false);
					}
					break;
				case Parameter_PrescalerCte:
					clUpdateParamList = m_clUsartManager.verifyValuePrescaler(this, clSourceParameter, getParameter(Parameter_ClockPrescalerCte), false);
					break;
				case Parameter_ClockPrescalerCte:
					clBaudRateRefParameter = m_clUsartManager.getIp().getRefParameter(Parameter_BaudRateCte);
					savedParametersBeforePropertyChange.remove(clBaudRateRefParameter);//delete the old baudrate value
					clUpdateParamList = m_clUsartManager.clockChange(false);

					break;
				case Parameter_AutoBaudrateCte:
					m_clUsartManager.verifyAutoBaudrate();
					break;
				default:
					break;
				}
				// Runs for every source, even with a null list (AutoBaudRate, other names), so the
				// previous dependency names are always cleared and the view rebuilt.
				updateParameters(false, clSourceParameter, clUpdateParamList);
			}
		}
		// The lock is released before the refresh event is fired.
		m_bLock  = false;
		MxSystem.MxFirePropertyChange(GuiChangeEvents.EventGuiRefreshIPState, "BlockDiagram", "Never Mind");
	}

	private Integer decodeString(String sValue)
	{
		Integer clValue = null;

		if(sValue == null)
			return 0;
		else
		{
			try
			{
				clValue = Integer.decode(sValue);
			}
			catch (NumberFormatException clException) { clValue = 0;}
		}

		return clValue;
	}

	@Override
	public void apply() {
		// Dependency marks are dropped before the base apply, so highlighted fields do not carry
		// over past an apply.
		if(!m_bLock) {
			if (m_clParamPropertyNameList != null)
				m_clParamPropertyNameList.clear();
			super.apply();
		}
	}

	@Override
	public boolean save() {
		if(!m_bLock) {
			return super.save();
		}
		return false;
	}

	protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> clParamPropertyList) {
		ParameterProperty clParamProperty;
		if (m_clParamPropertyNameList != null) {
			for (String clParamPropertyName : m_clParamPropertyNameList) {
				clParamProperty = getParamProperty(clParamPropertyList, clParamPropertyName);
				if (clParamProperty != null) {
					clParamProperty.setChangedDueToDependency(true);
					clParamProperty.updateShortDescription();
				}
			}
		}
		// Invalid parameters are flagged only while the manager reports an error.
		if (m_clUsartManager != null && m_clUsartManager.isErrorDetected()) {
			for (String clParamName : m_clUsartManager.getParamInvalidList()) {
				Parameter clParam = getParameter(clParamName);
				if (clParam != null) {
					clParam.setValid(false);
				}
			}
		}
	}

	/**
	 * Needs m_clParamPropertyNameList to be non-null; both callers reach it only when the
	 * constructor created the list. Example: editing BaudRate returns [BaudRate, Prescaler]; both
	 * are stored, but only Prescaler's property name is recorded because BaudRate is the source.
	 */
	private void updateParameters(boolean bFirst, Parameter clSourceParameter, List<Parameter> clUpdateParamList) {
		ParameterProperty clParameterProperty = null;
		m_clParamPropertyNameList.clear();
		if (clUpdateParamList != null) {
			for (Parameter clParam : clUpdateParamList) {
				paramManager.setParameter(clParam);
				if (!bFirst && clParam != clSourceParameter) {
					clParameterProperty = getProperty(clParam);
					if (clParameterProperty != null) {
						m_clParamPropertyNameList.add(clParameterProperty.getName());
					}
				}
			}
		}
		rebuild();
	}

	/**
	 * Linear search that stops at the first property with a matching name; returns null when none
	 * matches or the list is empty.
	 */
	private ParameterProperty getParamProperty(List<ParameterProperty> clParamPropertyList, String sName) {
		ParameterProperty clParamProperty = null;
		boolean bFound = false;
		for (int iIndex = 0; iIndex < clParamPropertyList.size() && !bFound; iIndex++) {
			if (sName.equals(clParamPropertyList.get(iIndex).getName())) {
				clParamProperty = clParamPropertyList.get(iIndex);
				bFound = true;
			}
		}
		return clParamProperty;
	}
}
