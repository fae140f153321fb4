/*
 * Checks that starting the plug-in on STM32F401 opens one tab per USART, in order, with BaudRate
 * 115200 and limits by 16 from 84 MHz and 42 MHz clocks, such as 84 MHz / 16 = 5250000.
 */
package com.st.microxplorer.plugins.ip.usart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class UsartStartTest {

	@After
	public void closeWindow() throws Exception {
		HostWindow.close();
	}

	@Test
	public void mainOpensATabForEachUsartWithItsBaudRateLimits() throws Exception {
		HostWindow window = HostWindow.open("STM32F401");

		assertEquals(List.of("USART1", "USART2"), window.tabTitles());
		assertEquals("115200", window.value("USART1", "BaudRate"));
		assertEquals("1283-5250000", window.range("USART1"));
		assertEquals("642-2625000", window.range("USART2"));
		assertTrue(window.status("USART2"), window.status("USART2").startsWith("State: NotConfigured"));
	}
}
