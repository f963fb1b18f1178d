/*
 * Stand-in for the Windows look and feel that only Windows JDKs ship. As on any
 * non-Windows machine it is not supported, so setting it by name fails there.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public class WindowsLookAndFeel extends BasicLookAndFeel {

	public String getName() {
		return "Windows";
	}

	public String getID() {
		return "Windows";
	}

	public String getDescription() {
		return "The Windows look and feel, not supported on this machine";
	}

	public boolean isNativeLookAndFeel() {
		return false;
	}

	public boolean isSupportedLookAndFeel() {
		return false;
	}
}
