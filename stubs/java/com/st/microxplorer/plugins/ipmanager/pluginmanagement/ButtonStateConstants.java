/*
 * Stand-in for the host program that loads the plug-in (not the real host): the plug-in
 * implements it, and uses none of it.
 */
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

public interface ButtonStateConstants {
}
