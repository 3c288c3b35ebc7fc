package com.alvenix.event;

/**
 * Asks MainActivity to show guide number type once.
 */
public class EventGuideData {
    private int type;

    public EventGuideData(int type) {
        this.type = type;
    }

    public int getType() { return type; }
}
