package com.st.microxplorer.plugins.ip.usart;

import com.st.microxplorer.plugins.ip.usart.gui.UsartParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.IpParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Test helper: starts the plug-in with Usart.main in the host stand-in's window and uses that
 * window as a user does, on the event thread, closing the plug-in's message dialogs and keeping
 * their texts.
 */
final class HostWindow {

	private final Frame frame;

	private HostWindow(Frame frame) {
		this.frame = frame;
	}

	/** Closes the windows left open, then starts the plug-in on stubs/mcu/MCU.properties. */
	static HostWindow open(String mcu) throws Exception {
		// Without this, a frame still showing from an earlier test could come first below and be
		// kept instead of the new one.
		close();
		Usart.main(new String[] { "stubs/mcu/" + mcu + ".properties" });
		// getFrames also lists disposed frames, which isShowing leaves out.
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing()) {
				return new HostWindow(frame);
			}
		}
		throw new AssertionError("no window");
	}

	static void close() throws Exception {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing()) {
				// A closing event, unlike dispose alone, runs the window's windowClosing
				// listeners; run dispatches it on the event thread.
				run(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			}
		}
	}

	List<String> tabTitles() {
		JTabbedPane tabs = find(frame, JTabbedPane.class, any -> true);
		List<String> titles = new ArrayList<>();
		for (int index = 0; index < tabs.getTabCount(); index++) {
			titles.add(tabs.getTitleAt(index));
		}
		return titles;
	}

	private Container tab(String instance) {
		JTabbedPane tabs = find(frame, JTabbedPane.class, any -> true);
		// An unknown title gives index -1, on which getComponentAt throws
		// IndexOutOfBoundsException.
		return (Container) tabs.getComponentAt(tabs.indexOfTab(instance));
	}

	UsartParametersView view(String instance) {
		return find(tab(instance), UsartParametersView.class, any -> true);
	}

	Parameter parameter(String instance, String name) {
		return view(instance).getParameter(name);
	}

	String value(String instance, String name) {
		return parameter(instance, name).getCurrentValue();
	}

	/** BaudRate's range, "MIN-MAX". */
	String range(String instance) {
		Parameter baudRate = parameter(instance, "BaudRate");
		// The casts truncate: a limit of 26666666.67 reads as 26666666.
		return (long) baudRate.getMin() + "-" + (long) baudRate.getMax();
	}

	String status(String instance) {
		return find(tab(instance), JLabel.class, label -> "Status".equals(label.getName())).getText();
	}

	/** Edits the value in the instance's table; answers the texts of the dialogs it showed. */
	List<String> edit(String instance, String name, String value) throws Exception {
		return edit(view(instance), name, value);
	}

	static List<String> edit(IpParametersView view, String name, String value) throws Exception {
		// Column 0 holds parameter names and column 1 their values; only the first row with the
		// name is edited.
		TableModel model = find(view, JTable.class, any -> true).getModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			if (name.equals(model.getValueAt(row, 0))) {
				int edited = row;
				// Through run, so the dialogs the edit raises are closed and their texts returned
				// in the order they were shown.
				return run(() -> model.setValueAt(value, edited, 1));
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Chooses in the host's "Mode" or "Clock" control above the instance's table. */
	void choose(String instance, String control, String choice) throws Exception {
		JComboBox<?> comboBox = find(tab(instance), JComboBox.class, box -> control.equals(box.getName()));
		for (int index = 0; index < comboBox.getItemCount(); index++) {
			if (choice.equals(comboBox.getItemAt(index).toString())) {
				int chosen = index;
				run(() -> comboBox.setSelectedIndex(chosen));
				return;
			}
		}
		throw new AssertionError("no choice " + choice);
	}

	/** Clicks a button of the instance's tab; answers the texts of the labels there. */
	String click(String instance, String button) throws Exception {
		Container tab = tab(instance);
		AbstractButton clicked = find(tab, AbstractButton.class, candidate -> button.equals(candidate.getText()));
		run(clicked::doClick);
		List<String> labels = new ArrayList<>();
		// Read after the click, depth-first; besides the plug-in's labels these include the host's
		// Mode, Clock and Status labels.
		collect(tab, JLabel.class, label -> labels.add(label.getText()));
		return String.join("|", labels);
	}

	/**
	 * Runs the action on the event thread and waits for it, closing the message dialogs it shows.
	 */
	static List<String> run(Runnable action) throws Exception {
		List<String> messages = new ArrayList<>();
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// invokeLater rather than invokeAndWait, so this thread stays free to close a modal dialog
		// that would keep action from returning.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Throwable thrown) {
				failure.set(thrown);
			} finally {
				done.set(true);
			}
		});
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.get()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the event thread is still busy");
			}
			// A modal dialog pumps events, so this check runs even while action waits on it; a
			// JDialog without a JOptionPane makes find throw, which ends run with an exception.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						messages.add(String.valueOf(find(window, JOptionPane.class, any -> true).getMessage()));
						window.dispose();
					}
				}
			});
			Thread.sleep(20);
		}
		// Checked only after the loop, so dialogs shown before a failure are still closed.
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		return messages;
	}

	/**
	 * The first match in depth-first order; an AssertionError when none matches.
	 */
	private static <T> T find(Container container, Class<T> type, Predicate<T> wanted) {
		List<T> found = new ArrayList<>();
		collect(container, type, component -> {
			if (wanted.test(component)) {
				found.add(component);
			}
		});
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName());
		}
		return found.get(0);
	}

	private static <T> void collect(Container container, Class<T> type, java.util.function.Consumer<T> action) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				action.accept(type.cast(component));
			}
			if (component instanceof Container) {
				collect((Container) component, type, action);
			}
		}
	}
}
