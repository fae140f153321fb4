package com.st.microxplorer.plugins.ip.usart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.plugins.ip.usart.gui.UsartParametersView;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Editing the plug-in's table in the host stand-in's window. */
public class UsartParametersViewTest {

	@After
	public void closeWindow() throws Exception {
		HostWindow.close();
	}

	private static boolean isError(HostWindow window, String instance) {
		// startsWith, because the dependency lists follow the state on the same line.
		return window.status(instance).startsWith("State: Error");
	}

	private static boolean isMarked(HostWindow window, String instance, String name) {
		UsartParametersView view = window.view(instance);
		return view.getProperty(view.getParameter(name)).isChangedDueToDependency();
	}

	@Test
	public void baudRateWarnsOnTheRealRateAndTurnsRedOutOfRange() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");

		assertEquals(List.of("Real BaudRate setted in the BRR register is : 2.470588 MBits/s. This Error is -1.18%."),
				window.edit("USART2", "BaudRate", "2500000"));
		assertTrue(window.parameter("USART2", "BaudRate").getValid());
		// Above 42 MHz / 16 = 2625000: no dialog, but BaudRate turns invalid.
		assertEquals(List.of(), window.edit("USART2", "BaudRate", "3000000"));
		assertFalse(window.parameter("USART2", "BaudRate").getValid());
		assertTrue(isError(window, "USART2"));
		window.edit("USART2", "BaudRate", "115200");
		assertTrue(window.parameter("USART2", "BaudRate").getValid());
		assertFalse(isError(window, "USART2"));
	}

	@Test
	public void overSamplingRecomputesTheBaudRateRange() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");

		window.edit("USART1", "OverSampling", "UART_OVERSAMPLING_8");
		// 84 MHz / 32760 = 2564.1 up to 2565, and 84 MHz / 8.
		assertEquals("2565-10500000", window.range("USART1"));
		window.edit("USART1", "BaudRate", "7000000");
		assertTrue(window.parameter("USART1", "BaudRate").getValid());
		window.edit("USART1", "OverSampling", "UART_OVERSAMPLING_16");
		assertEquals("1283-5250000", window.range("USART1"));
		// 7000000 is over the by-16 maximum, 5250000.
		assertFalse(window.parameter("USART1", "BaudRate").getValid());
		assertTrue(isError(window, "USART1"));
		window.click("USART1", "Cancel");
		assertEquals("7000000", window.value("USART1", "BaudRate"));

		// Each change of OverSampling judges BaudRate afresh, listed once at most.
		window.edit("USART1", "OverSampling", "UART_OVERSAMPLING_8");
		assertTrue(window.parameter("USART1", "BaudRate").getValid());
		assertFalse(isError(window, "USART1"));
		window.edit("USART1", "BaudRate", "11000000");
		// 11000000 is over both maximums, 5250000 and 10500000, so the error holds through both
		// changes.
		window.edit("USART1", "OverSampling", "UART_OVERSAMPLING_16");
		window.edit("USART1", "OverSampling", "UART_OVERSAMPLING_8");
		assertTrue(isError(window, "USART1"));
		window.edit("USART1", "BaudRate", "7000000");
		assertFalse(isError(window, "USART1"));
	}

	@Test
	public void smartCardClockFollowsThePrescalers() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");
		window.choose("USART2", "Mode", "SmartCard_With_Clock");
		assertEquals("2.1 MHz", window.value("USART2", "CalculateSpeed"));

		window.edit("USART2", "Prescaler", "2");
		// 42 MHz / (2 * 2) = 10.5 MHz is over 5 MHz, so Prescaler turns invalid and CalculateSpeed
		// is marked as changed.
		assertEquals("10.5 MHz", window.value("USART2", "CalculateSpeed"));
		assertFalse(window.parameter("USART2", "Prescaler").getValid());
		assertTrue(isError(window, "USART2"));
		assertTrue(isMarked(window, "USART2", "CalculateSpeed"));
		window.edit("USART2", "Prescaler", "5");
		// 42 MHz / (5 * 2) = 4.2 MHz, within the limit.
		assertEquals("4.2 MHz", window.value("USART2", "CalculateSpeed"));
		assertTrue(window.parameter("USART2", "Prescaler").getValid());
		assertFalse(isError(window, "USART2"));
		window.edit("USART2", "Prescaler", "0");
		// With a zero Prescaler the formula is shown as text instead of a frequency.
		assertEquals("4.2E7/ (0 * 2) Hz", window.value("USART2", "CalculateSpeed"));

		// With a ClockPrescaler, 64 MHz / 1 / (4 * 2) is over 5 MHz; / 2 it is not.
		window = HostWindow.open("STM32G071");
		window.choose("USART1", "Mode", "SmartCard_With_Clock");
		window.edit("USART1", "Prescaler", "4");
		assertFalse(window.parameter("USART1", "Prescaler").getValid());
		assertFalse(window.parameter("USART1", "ClockPrescaler").getValid());
		window.edit("USART1", "ClockPrescaler", "UART_PRESCALER_DIV2");
		assertEquals("4.0 MHz", window.value("USART1", "CalculateSpeed"));
		assertTrue(window.parameter("USART1", "Prescaler").getValid());
		assertTrue(window.parameter("USART1", "ClockPrescaler").getValid());
		assertTrue(isMarked(window, "USART1", "CalculateSpeed"));
	}

	@Test
	public void clockPrescalerDividesTheClockOfTheBaudRate() throws Exception {
		HostWindow window = HostWindow.open("STM32G071");
		assertEquals("977-4000000", window.range("USART1"));

		window.edit("USART1", "BaudRate", "9600");
		window.edit("USART1", "ClockPrescaler", "UART_PRESCALER_DIV2");
		// ClockPrescaler halves 64 MHz: 32 MHz / 65535 = 488.3 up to 489, and 32 MHz / 16.
		assertEquals("489-2000000", window.range("USART1"));
		window.click("USART1", "Cancel");
		assertEquals("UART_PRESCALER_DIV1", window.value("USART1", "ClockPrescaler"));
		assertEquals("9600", window.value("USART1", "BaudRate"));
	}

	@Test
	public void autoBaudRateToleratesTheBaudRateError() throws Exception {
		HostWindow window = HostWindow.open("STM32G071");
		window.edit("USART1", "BaudRate", "8000000");
		// The maximum is 64 MHz / 16 = 4000000.
		assertTrue(isError(window, "USART1"));

		window.edit("USART1", "AutoBaudRateEnableParam", "UART_ADVFEATURE_AUTOBAUDRATE_ENABLE");
		assertFalse(isError(window, "USART1"));
		assertFalse(window.parameter("USART1", "BaudRate").getValid());
	}

	@Test
	public void restoreDefaultChecksTheDefaultsAgain() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");
		window.edit("USART2", "OverSampling", "UART_OVERSAMPLING_8");
		// By 8 the maximum is 42 MHz / 8 = 5250000.
		window.edit("USART2", "BaudRate", "6000000");
		assertTrue(isError(window, "USART2"));

		window.click("USART2", "Restore Default");
		assertEquals("115200", window.value("USART2", "BaudRate"));
		assertEquals("UART_OVERSAMPLING_16", window.value("USART2", "OverSampling"));
		assertTrue(window.parameter("USART2", "BaudRate").getValid());
		// 42 MHz / 65520 = 641.03 up to 642, and 42 MHz / 16.
		assertEquals("642-2625000", window.range("USART2"));
		assertTrue(window.status("USART2").startsWith("State: NotConfigured"));

		// A mode without parameters.
		window.choose("USART2", "Mode", "Disable");
		window.click("USART2", "Restore Default");
		// With no parameters, Restore Default has nothing to check and OK still saves.
		assertTrue(window.click("USART2", "OK").contains("Saved"));
	}

	@Test
	public void applyOkCancelAndACloneOfTheView() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");
		window.choose("USART2", "Mode", "SmartCard_With_Clock");
		window.edit("USART2", "Prescaler", "20");
		// Prescaler 20 gives 42 MHz / 40 = 1.05 MHz and marks CalculateSpeed.
		assertTrue(isMarked(window, "USART2", "CalculateSpeed"));
		window.click("USART2", "Apply");
		assertFalse(isMarked(window, "USART2", "CalculateSpeed"));

		window.edit("USART2", "BaudRate", "3000000");
		// 3000000 is out of range, so OK does not save.
		assertTrue(window.click("USART2", "OK").contains("Not saved"));
		window.edit("USART2", "BaudRate", "9600");
		// "Not saved" has a lowercase s, so contains("Saved") never matches it.
		assertTrue(window.click("USART2", "OK").contains("Saved"));
		window.edit("USART2", "BaudRate", "19200");
		window.click("USART2", "Cancel");
		// Cancel returns to 9600, the value of the last OK.
		assertEquals("9600", window.value("USART2", "BaudRate"));

		// Edits made in a clone's table reach the instance: its status turns to Error.
		HostWindow.edit(window.view("USART2").clone(), "BaudRate", "3000000");
		assertTrue(isError(window, "USART2"));
	}
}
