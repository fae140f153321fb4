/*
 * Stand-in for the host program that loads the plug-in (not the real host): the plug-in's view
 * with the host's buttons Restore Default, Apply, OK and Cancel.
 */
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel buttons = new JPanel();

	public MainPanel(IPUIPlugin plugin, ParamManager paramManager, IpParametersView view) {
		super(new BorderLayout());
		JLabel saveStatus = new JLabel(" ");
		addButton("Restore Default", view::restoreDefaultValues);
		addButton("Apply", view::apply);
		addButton("OK", () -> saveStatus.setText(view.save() ? "Saved" : "Not saved: some values are invalid"));
		addButton("Cancel", view::cancel);
		buttons.add(saveStatus);
		add(view, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** After the action, the host refreshes the instance's state. */
	private void addButton(String text, Runnable action) {
		JButton button = new JButton(text);
		button.addActionListener(event -> {
			action.run();
			MxSystem.MxFirePropertyChange(GuiChangeEvents.EventGuiRefreshIPState, "MainPanel", text);
		});
		buttons.add(button);
	}
}
