/*
 * Holds one private integer type, with no constructor or accessors.
 */
package com.alvenix.event;

public class CloseData {
    private int type;
}
