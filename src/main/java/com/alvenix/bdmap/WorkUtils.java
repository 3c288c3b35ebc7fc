/*
 * Declares an empty class in the map package with no members.
 */
package com.alvenix.bdmap;

public class WorkUtils {
}
