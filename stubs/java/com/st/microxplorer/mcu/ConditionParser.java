/*
 * Stand-in for the host program that loads the plug-in (not the real host): answers the
 * conditions that the plug-in asks of an IP, such as "LPUART1SourceLSE".
 */
package com.st.microxplorer.mcu;

public interface ConditionParser {

	boolean checkCondition(String condition);
}
