/*
 * Stand-in for the host program that loads the plug-in (not the real host): one window with a tab
 * for each IP instance that a registered plug-in configures, the host's Mode and Clock controls
 * above the plug-in and the instance's status line below it.
 */
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.RCCService;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MicroXplorer extends JFrame implements PropertyChangeListener, GuiChangeEvents {

	private static final long serialVersionUID = 1L;

	private final Mcu mcu;
	/** Each plug-in with its tab. */
	private final Map<IPUIPlugin, JPanel> tabs = new LinkedHashMap<>();

	/** @param args the MCU description file */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: MicroXplorer MCU_DESCRIPTION_FILE (such as stubs/mcu/STM32F401.properties)");
			System.exit(2);
		}
		Properties description = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
			description.load(reader);
		} catch (IOException exception) {
			System.err.println("cannot read " + args[0] + ": " + exception);
			System.exit(2);
		}
		Mcu mcu = new Mcu(description);
		MxSystem.setMxMcu(mcu);
		try {
			SwingUtilities.invokeAndWait(() -> new MicroXplorer(mcu).setVisible(true));
		} catch (Exception exception) {
			throw new IllegalStateException(exception);
		}
	}

	private MicroXplorer(Mcu mcu) {
		super(mcu.getName());
		this.mcu = mcu;
		JTabbedPane tabbedPane = new JTabbedPane();
		for (IP ip : mcu.getIPs()) {
			IPUIPlugin plugin;
			try {
				plugin = IpPluginManagement.createPlugin(ip, mcu);
			} catch (ReflectiveOperationException exception) {
				throw new IllegalStateException(exception);
			}
			if (plugin != null) {
				plugin.onEnable();
				tabbedPane.addTab(ip.getInstanceName(), tab(plugin, ip));
			}
		}
		add(tabbedPane);
		MxSystem.getMxSystem().addPropertyChangeListener(this);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				MxSystem.getMxSystem().removePropertyChangeListener(MicroXplorer.this);
				tabs.keySet().forEach(IPUIPlugin::onDisable);
			}
		});
		setSize(760, 420);
	}

	private JPanel tab(IPUIPlugin plugin, IP ip) {
		String instance = ip.getInstanceName();
		RCCService rcc = mcu.getRCCService();
		JComboBox<Mode> mode = new JComboBox<>(ip.getModes().toArray(new Mode[0]));
		mode.setName("Mode");
		mode.addActionListener(event -> {
			ip.setCurrentMode((Mode) mode.getSelectedItem());
			MxSystem.MxFirePropertyChange(EventMcuChangeMode, instance, mode.getSelectedItem().toString());
			showUI(plugin);
		});
		JComboBox<String> clock = new JComboBox<>(rcc.getClockChoices(instance).toArray(new String[0]));
		clock.setName("Clock");
		clock.addActionListener(event -> {
			rcc.selectClock(instance, (String) clock.getSelectedItem());
			MxSystem.MxFirePropertyChange(EventGuiUpdateRccFrequencies, instance, clock.getSelectedItem());
			tabs.keySet().forEach(this::showUI);
		});
		JPanel controls = new JPanel();
		controls.add(new JLabel("Mode"));
		controls.add(mode);
		controls.add(new JLabel("Clock"));
		controls.add(clock);
		JLabel status = new JLabel();
		status.setName("Status");
		JPanel tab = new JPanel(new BorderLayout());
		tab.add(controls, BorderLayout.NORTH);
		tab.add(status, BorderLayout.SOUTH);
		tabs.put(plugin, tab);
		showUI(plugin);
		return tab;
	}

	/** Shows the plug-in's UI anew in its tab. */
	private void showUI(IPUIPlugin plugin) {
		JPanel tab = tabs.get(plugin);
		Component shown = ((BorderLayout) tab.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		if (shown != null) {
			tab.remove(shown);
		}
		tab.add(plugin.getUI(), BorderLayout.CENTER);
		tab.revalidate();
		tab.repaint();
		updateStatus(plugin);
	}

	private void updateStatus(IPUIPlugin plugin) {
		plugin.setConfigurationState();
		JLabel status = (JLabel) ((BorderLayout) tabs.get(plugin).getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		status.setText("State: " + plugin.getState() + "    Shared components: " + plugin.getDependencyList()
				+ "    NVIC dependencies: " + mcu.getNVICService().getIPDependencies());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (EventGuiRefreshIPState.equals(event.getPropertyName())) {
			tabs.keySet().forEach(this::updateStatus);
		}
	}
}
