/*
 * Checks how the plug-in answers host events through the window: a Mode choice loads that mode's
 * parameters and checks them again, a Clock choice moves BaudRate's limits, and events fired
 * straight through MxSystem reach only an enabled plug-in. The state is read from the status line
 * that the host rewrites after each change.
 */
package com.st.microxplorer.plugins.ip.usart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.GuiChangeEvents;

import org.junit.After;
import org.junit.Test;

/** Mode and clock changes, the state, the dependencies and disabling, through the host's window. */
public class UsartHostEventsTest {

	@After
	public void closeWindow() throws Exception {
		// Closing disables every plug-in of the window, so none of them follows the events a later
		// test fires.
		HostWindow.close();
	}

	private static String state(HostWindow window, String instance) {
		// The line reads "State: X    Shared components: ...    NVIC dependencies: ...", so the
		// text before the first four spaces is the state.
		return window.status(instance).split("    ")[0];
	}

	@Test
	public void aModeChangeLoadsTheModesParametersAndChecksThemAgain() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");
		window.choose("USART2", "Mode", "SmartCard_With_Clock");
		// 2.1 MHz is 42 MHz / (Prescaler 10 * 2).
		assertEquals("10", window.value("USART2", "Prescaler"));
		assertEquals("2.1 MHz", window.value("USART2", "CalculateSpeed"));

		window.choose("USART1", "Mode", "SmartCard_With_Clock");
		window.edit("USART1", "Prescaler", "8");
		// USART1's clock is twice USART2's: 84 MHz / (8 * 2) = 5.25 MHz, over the 5 MHz limit,
		// hence Error.
		assertEquals("5.25 MHz", window.value("USART1", "CalculateSpeed"));
		assertEquals("State: Error", state(window, "USART1"));
		window.choose("USART1", "Mode", "Asynchronous");
		// Asynchronous has no Prescaler, so getParameter answers null and its error goes with it.
		assertEquals(null, window.parameter("USART1", "Prescaler"));
		assertFalse(state(window, "USART1").equals("State: Error"));
	}

	@Test
	public void onlyAModeChangeOfItsOwnInstanceOrTracerEmbIsFollowed() throws Exception {
		HostWindow window = HostWindow.open("STM32G071");
		// 8000000 is above 64 MHz / 16 = 4000000; the auto baud rate set below tolerates that
		// error.
		window.edit("USART1", "BaudRate", "8000000");
		window.edit("USART1", "AutoBaudRateEnableParam", "UART_ADVFEATURE_AUTOBAUDRATE_ENABLE");
		assertEquals("State: Configured", state(window, "USART1"));

		// The tolerated error comes back only when this instance's checks run again.
		HostWindow.run(() -> MxSystem.MxFirePropertyChange(GuiChangeEvents.EventMcuChangeMode, "LPUART1", "Asynchronous"));
		assertEquals("State: Configured", state(window, "USART1"));
		HostWindow.run(() -> MxSystem.MxFirePropertyChange(GuiChangeEvents.EventMcuChangeMode, "TRACER_EMB", "Asynchronous"));
		assertEquals("State: Error", state(window, "USART1"));
	}

	@Test
	public void aClockChangeMovesTheBaudRateLimits() throws Exception {
		HostWindow window = HostWindow.open("STM32L476");
		// 80 MHz / 4096 = 19531.25, rounded up to 19532, and 80 MHz / 3, truncated.
		assertEquals("19532-26666666", window.range("LPUART1"));

		window.choose("LPUART1", "Clock", "HSI");
		// The same ratios of 16 MHz; the BaudRate still fits.
		assertEquals("3907-5333333", window.range("LPUART1"));
		assertEquals("State: NotConfigured", state(window, "LPUART1"));
		window.choose("LPUART1", "Clock", "LSE");
		// LSE holds the limits to 300-9600, and the current BaudRate falls outside them.
		assertEquals("300-9600", window.range("LPUART1"));
		assertFalse(window.parameter("LPUART1", "BaudRate").getValid());
		assertEquals("State: Error", state(window, "LPUART1"));
	}

	@Test
	public void theStateIsShownAfterEachEdit() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");
		assertEquals("State: NotConfigured", state(window, "USART2"));
		window.edit("USART2", "BaudRate", "9600");
		assertEquals("State: Configured", state(window, "USART2"));
		window.edit("USART2", "BaudRate", "3000000");
		assertEquals("State: Error", state(window, "USART2"));
	}

	@Test
	public void theStatusLineShowsTheDependencies() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");
		assertTrue(window.status("USART2"), window.status("USART2").endsWith(
				"Shared components: [DMA1]    NVIC dependencies: [TRACER_EMB]"));
	}

	@Test
	public void aDisabledPluginFollowsNoEventUntilEnabledAgain() throws Exception {
		HostWindow window = HostWindow.open("STM32L476");
		Parameter baudRate = window.parameter("LPUART1", "BaudRate");
		HostWindow.close();

		MxSystem.getMxMcu().getRCCService().selectClock("LPUART1", "LSE");
		HostWindow.run(() -> MxSystem.MxFirePropertyChange(GuiChangeEvents.EventGuiUpdateRccFrequencies, "LPUART1", "LSE"));
		// Still 80 MHz / 3: the disabled plug-in ignored the event.
		assertEquals(26666666, (long) baudRate.getMax());
		assertTrue(baudRate.getValid());

		// Enabled again, a plug-in follows the events again.
		Mcu mcu = MxSystem.getMxMcu();
		// PCLK1 again before the new plug-in is made, so that the LSE choice below changes its
		// limits.
		mcu.getRCCService().selectClock("LPUART1", "PCLK1");
		Usart usart = (Usart) IpPluginManagement.createPlugin(mcu.getIP("LPUART1"), mcu);
		usart.onEnable();
		usart.onDisable();
		usart.onEnable();
		mcu.getRCCService().selectClock("LPUART1", "LSE");
		HostWindow.run(() -> MxSystem.MxFirePropertyChange(GuiChangeEvents.EventGuiUpdateRccFrequencies, "LPUART1", "LSE"));
		// The state is computed after the disable, from the LSE limits the event set while the
		// plug-in was enabled.
		usart.onDisable();
		usart.setConfigurationState();
		assertEquals("Error", usart.getState());
	}
}
