/*
 * Glue plugin for the USART IP that connects the parameter model, the USART rules and the system
 * event bus. onEnable builds a ParamManager and a UsartManager for the IP and subscribes to
 * system-wide property changes. getUI wraps both managers in a MainPanel around a
 * UsartParametersView, so it relies on onEnable having run first. Mode changes and RCC frequency
 * updates then re-run the clock calculation, refresh mState and ask the block diagram to repaint.
 */
package com.st.microxplorer.plugins.ip.usart;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.usart.gui.UsartManager;
import com.st.microxplorer.plugins.ip.usart.gui.UsartParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This Class represents the GUI for Usart plugins implementation
 *
 */
public class Usart extends IPUIPlugin implements ButtonStateConstants, PropertyChangeListener, GuiChangeEvents {

	static final Logger log = LogManager.getLogger(Usart.class.getName());
	private MainPanel m_clMainPanel = null;
	private ParamManager m_clParamManager = null;
	private UsartManager m_clUsartManager = null;

	public Component getUI() {
		// Panel and view share one ParamManager, so edits made in the view are the values that
		// setConfigurationState later reads.
		m_clMainPanel = new MainPanel(this, m_clParamManager, new UsartParametersView(m_clParamManager, m_clUsartManager));
		// The NVIC service may be absent, so the TRACER_EMB dependency is registered only when it
		// exists.
		if(mcu.getNVICService() != null) {
			mcu.getNVICService().addIPDependency("TRACER_EMB");
		}
		return m_clMainPanel;
	}

	public void onDisable() {
		// Only the listener is dropped; the managers stay set, so the next onEnable takes the
		// re-register branch instead of rebuilding them.
		MxSystem.getMxSystem().removePropertyChangeListener(this);
	}

	/**
	 * Creates the managers and registers the listener on the first enable; later calls log and
	 * register again, once, the listener that onDisable removed.
	 */
	public void onEnable() {
		if (m_clParamManager == null) {
			m_clParamManager = new ParamManager(ip);
			m_clUsartManager = new UsartManager(ip, m_clParamManager);
			MxSystem.getMxSystem().addPropertyChangeListener(this);
		} else {
			log.info("Usart:OnEnable");
			MxSystem.getMxSystem().removePropertyChangeListener(this);
			MxSystem.getMxSystem().addPropertyChangeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent clEvent) {
		// Events that arrive before the first onEnable are ignored, since the managers do not
		// exist yet.
		if (m_clParamManager != null) {
			if (clEvent.getSource() instanceof Mcu || clEvent.getSource() instanceof MxSystem) {
				switch (clEvent.getPropertyName()) {
				case EventMcuChangeMode:
					String sOldValue = (String) clEvent.getOldValue();
					// Reacts only when the mode change concerns this instance or the tracer, whose
					// old value is carried as a String.
					if (sOldValue.equals(ip.getInstanceName()) || sOldValue.equals("TRACER_EMB")) {
						m_clParamManager.updateIpParameters();
						// Clearing the invalid list after reloading keeps errors from the previous
						// mode from being flagged again.
						m_clUsartManager.clearParamInvalidList();

						m_clUsartManager.clockChange(false);
						MxSystem.MxFirePropertyChange(EventGuiRefreshIPState, "BlockDiagram", "Never Mind");
					}
					break;
				case EventGuiUpdateRccFrequencies:
					m_clUsartManager.clockChange(true);
					// Reads the state only after clockChange has updated the parameters.
					mState = m_clParamManager.getConfigurationState();
					MxSystem.MxFirePropertyChange(EventGuiRefreshIPState, "BlockDiagram", "Never Mind");
					break;

				}
			}
		}

	}

	public static void main(String[] args) {
		// Debug entry: registers this view for instance names matching the pattern, then starts
		// the main application.
		IpPluginManagement.registerViewForDebug(Usart.class, "L*P*US*ART.*");
		MicroXplorer.main(args);
	}

	public void setConfigurationState() {
		if (m_clUsartManager != null)
			if (m_clUsartManager.isErrorDetected()) {
				mState = "Error";
			} else {
				m_clParamManager.setConfigurationState();
				mState = m_clParamManager.getConfigurationState();
			}
		else
			log.debug("m_clParamManager is null!!!");
	}

	public List<String> getDependencyList() {
		return m_clParamManager.fetchSharedComponentsDependency();
	}
}
