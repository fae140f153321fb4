/*
 * Stand-in for the host program that loads the plug-in (not the real host): the one system object
 * that holds the MCU loaded at start and passes the host's events to its listeners.
 */
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MxSystem {

	private static final MxSystem mxSystem = new MxSystem();
	private static Mcu mxMcu;

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public static MxSystem getMxSystem() {
		return mxSystem;
	}

	public static Mcu getMxMcu() {
		return mxMcu;
	}

	public static void setMxMcu(Mcu mcu) {
		mxMcu = mcu;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/** Fires the event to every listener, with the system object as its source. */
	public static void MxFirePropertyChange(String propertyName, Object oldValue, Object newValue) {
		mxSystem.support.firePropertyChange(propertyName, oldValue, newValue);
	}
}
