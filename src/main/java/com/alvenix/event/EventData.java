package com.alvenix.event;

/**
 * type 0: show the followed group; 1: show group index; 2: groups or targets changed.
 */
public class EventData {
    private int type;
    private int index;

    public EventData(int type) {
        this.type = type;
    }

    public int getType() { return type; }

    public int getIndex() { return index; }

    public void setIndex(int index) { this.index = index; }
}
