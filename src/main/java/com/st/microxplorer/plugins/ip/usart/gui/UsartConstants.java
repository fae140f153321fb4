/*
 * Shared names and limits for the USART view and manager: mode names, parameter names that
 * verifyFieldAction switches on, and numeric bounds.
 */
package com.st.microxplorer.plugins.ip.usart.gui;

public interface UsartConstants {

	final static String Mode_AsynchronousCte = "Asynchronous";
	final static String Mode_MultiprocessorCte = "Multiprocessor_communication";
	final static String Mode_HalfduplexCte = "Half_duplex(single_wire_mode)";
	final static String Mode_SynchronousCte = "Synchronous";
	final static String Mode_IrDACte = "IrDA";
	final static String Mode_LinCte = "LIN";
	final static String Mode_SmartCardWithClockCte = "SmartCard_With_Clock";


	/**
	 * These strings must equal the parameter names in the IP model, because views look parameters
	 * up and dispatch by exact name.
	 */
	final static String Parameter_BaudRateCte = "BaudRate";
	final static String Parameter_OverSamplingCte = "OverSampling";
	final static String Parameter_PrescalerCte = "Prescaler";
	final static String Parameter_ClockPrescalerCte = "ClockPrescaler";
	final static String Parameter_CalcSpeedCte = "CalculateSpeed";
	final static String Parameter_AutoBaudrateCte = "AutoBaudRateEnableParam";//autobaudrate parameter

	/**
	 * Numeric bounds for the USART calculations, each as an inclusive limit.
	 */
	final static int Mantissa_MaximumCte = 4095;
	final static int Mantissa_MinimumCte = 1;
	final static int ErrorPercent_MaximumCte = 1;
	final static double SmartCardClock_MaximumCte = 5000000.0;
}
