/*
 * Checks UsartManager's BaudRate limits and real-rate warnings without the window: each case
 * writes a small MCU description with one instance, one mode holding BaudRate and OverSampling and
 * one clock given as NAME:HZ, installs it in MxSystem and builds the manager on it. Minimums are
 * expected rounded up and maximums truncated.
 */
package com.st.microxplorer.plugins.ip.usart;

import static org.junit.Assert.assertEquals;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.usart.gui.UsartManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** The family and IP rules of UsartManager, on small MCU descriptions. */
public class UsartManagerRulesTest {

	/** A USART manager as the plug-in's onEnable makes it, for one instance in one mode. */
	private static UsartManager manager(String name, String family, String instance, String mode, String clock,
			String overSampling) throws Exception {
		Properties description = new Properties();
		// The lines give the name, the family, the IPs (the instance and RCC), the instance's
		// clock, its one mode, that mode's two parameters and each parameter's NAME.param entry.
		description.load(new StringReader(String.join("\n", "name=" + name, "family=" + family,
				"ips=" + instance + ",RCC", instance + ".clocks=" + clock, instance + ".modes=" + mode,
				instance + "." + mode + "=BaudRate,OverSampling", "BaudRate.param=115200;true",
				"OverSampling.param=UART_OVERSAMPLING_" + overSampling)));
		Mcu mcu = new Mcu(description);
		// Set before the manager is built, as the stub host's main does; each call replaces the
		// previous MCU.
		MxSystem.setMxMcu(mcu);
		IP ip = mcu.getIP(instance);
		return new UsartManager(ip, new ParamManager(ip));
	}

	private static String range(String name, String family, String instance, String mode, String clock,
			String overSampling) throws Exception {
		Parameter baudRate = manager(name, family, instance, mode, clock, overSampling).getParameter("BaudRate");
		return (long) baudRate.getMin() + "-" + (long) baudRate.getMax();
	}

	@Test
	public void baudRateLimitsFollowTheFamilyTheIpAndTheMode() throws Exception {
		// LPUART: f/4096 to f/3, held within 300 to 9600 on LSE.
		assertEquals("7813-10666666", range("STM32L476RGTx", "STM32L4", "LPUART1", "Asynchronous", "PCLK1:32000000", "16"));
		// 32768 / 4096 = 8 is raised to 300 and 32768 / 3 = 10922 lowered to 9600.
		assertEquals("300-9600", range("STM32L476RGTx", "STM32L4", "LPUART1", "Asynchronous", "LSE:32768", "16"));
		// STM32F1: f/65520 to f/16, whatever the oversampling.
		assertEquals("1099-4500000", range("STM32F103RBTx", "STM32F1", "USART1", "Asynchronous", "PCLK2:72000000", "8"));
		// STM32F413/F423: by 16 or by 8; IrDA capped at 115200.
		assertEquals("1527-6250000", range("STM32F413ZHTx", "STM32F4", "USART1", "Asynchronous", "PCLK2:100000000", "16"));
		assertEquals("3053-12500000", range("STM32F423ZHTx", "STM32F4", "USART1", "Asynchronous", "PCLK2:100000000", "8"));
		// The minimum stays the by-16 one, 100 MHz / 65520 = 1526.3 up to 1527, though
		// OverSampling is 8.
		assertEquals("1527-115200", range("STM32F413ZHTx", "STM32F4", "USART1", "IrDA", "PCLK2:100000000", "8"));
		// IrDA and LIN: f/65535 on STM32L4, F46 and F47, f/65520 on other STM32F4, else 9600.
		assertEquals("1221-115200", range("STM32L476RGTx", "STM32L4", "USART2", "IrDA", "PCLK1:80000000", "16"));
		// LIN by 8 keeps the by-16 maximum, 80 MHz / 16; the minimum is 80 MHz / 65535 = 1220.7 up
		// to 1221.
		assertEquals("1221-5000000", range("STM32L476RGTx", "STM32L4", "USART2", "LIN", "PCLK1:80000000", "8"));
		assertEquals("1283-5250000", range("STM32F401RETx", "STM32F4", "USART1", "LIN", "PCLK2:84000000", "8"));
		// STM32L1 is none of those families, so IrDA starts at 9600.
		assertEquals("9600-115200", range("STM32L152RETx", "STM32L1", "USART1", "IrDA", "PCLK2:32000000", "16"));
		// Other families: f/65520 to f/16 by 16, f/32760 to f/8 by 8.
		assertEquals("1283-5250000", range("STM32F401RETx", "STM32F4", "USART1", "Asynchronous", "PCLK2:84000000", "16"));
		assertEquals("2565-10500000", range("STM32F401RETx", "STM32F4", "USART1", "Asynchronous", "PCLK2:84000000", "8"));
		// STM32F0, F3, G0 and the like: f/65535 to f/16 by 16, 2f/65527 to f/8 by 8, IrDA at most 115200.
		assertEquals("977-4000000", range("STM32G071RBTx", "STM32G0", "USART1", "Asynchronous", "PCLK:64000000", "16"));
		// 2 * 64 MHz / 65527 = 1953.4, up to 1954, and 64 MHz / 8.
		assertEquals("1954-8000000", range("STM32G071RBTx", "STM32G0", "USART1", "Asynchronous", "PCLK:64000000", "8"));
		assertEquals("977-115200", range("STM32G071RBTx", "STM32G0", "USART1", "IrDA", "PCLK:64000000", "16"));
		// On 1 MHz the by-16 maximum, 62500, is below the IrDA cap; 1 MHz / 65535 = 15.3 gives 16.
		assertEquals("16-62500", range("STM32F030F4Px", "STM32F0", "USART1", "IrDA", "HSI:1000000", "16"));
	}

	/** Sets BaudRate as a user does and answers the warnings shown on the real rate. */
	private static List<String> warnings(UsartManager manager, String baudRate) throws Exception {
		Parameter parameter = manager.getParameter("BaudRate");
		parameter.setCurrentValue(baudRate);
		// On the event thread through HostWindow.run, which closes each warning dialog and answers
		// its message; an empty list means no warning.
		return HostWindow.run(() -> manager.verifyValueBaudRate(null, parameter, false));
	}

	@Test
	public void aBaudRateOffByMoreThanOnePercentShowsTheRealRate() throws Exception {
		// Fractional divider, in 1/16 steps.
		UsartManager manager = manager("STM32F401RETx", "STM32F4", "USART2", "Asynchronous", "PCLK1:42000000", "16");
		// 42 MHz / 16 / 2500000 = 1.05, taken as 17/16, so 42 MHz / 17 = 2470588, 1.18% low.
		assertEquals(List.of("Real BaudRate setted in the BRR register is : 2.470588 MBits/s. This Error is -1.18%."),
				warnings(manager, "2500000"));
		// 42 MHz / 16 / 115200 = 22.79, which 1/16 steps reach within 1%, so no dialog.
		assertEquals(List.of(), warnings(manager, "115200"));
		// STM32F0/F3/L0: integer divider; by 8, its low four bits are halved.
		manager = manager("STM32F030F4Px", "STM32F0", "USART1", "Asynchronous", "HSI:8000000", "8");
		// +8.51% is (1000000 - 921600) / 921600.
		assertEquals(List.of("Real BaudRate setted in the BRR register is : 1.0 MBits/s. This Error is +8.51%."),
				warnings(manager, "921600"));
		// LPUART: 256*f/BaudRate, truncated.
		manager = manager("STM32L476RGTx", "STM32L4", "LPUART1", "Asynchronous", "LSE:32768", "16");
		// 256 * 32768 / 9600 = 873.8, truncated to 873, gives 9608.9, 0.09% off.
		assertEquals(List.of(), warnings(manager, "9600"));
		// 256 * 32768 / 1000000 = 8.39, truncated to 8, gives 1048576, 4.86% high.
		assertEquals(List.of("Real BaudRate setted in the BRR register is : 1.048576 MBits/s. This Error is +4.86%."),
				warnings(manager, "1000000"));
	}
}
