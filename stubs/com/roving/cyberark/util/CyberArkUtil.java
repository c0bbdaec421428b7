/*
 * Plain stand-in for the CyberArk credential vault, which these machines lack: it hands out the
 * service credentials from system properties. Not the real vault client.
 */
package com.roving.cyberark.util;

public class CyberArkUtil {

	/** The system property cyberark.username, or null when unset. */
	public static String getServiceUserName() {
		return System.getProperty("cyberark.username");
	}

	/** The system property cyberark.password.APPID, or null when unset. */
	public static String getServicePassword(String appId) {
		return System.getProperty("cyberark.password." + appId);
	}
}
