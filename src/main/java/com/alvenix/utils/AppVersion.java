/*
 * Keeps two package-visible static strings: a version-check address and versionTime.
 */
package com.alvenix.utils;

public class AppVersion {

	static String url = "http://version.example/version/check.php";
	static String versionTime = "versionTime";
}
