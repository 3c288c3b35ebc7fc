/*
 * Carries a public flag recording whether a panel is open, fixed at construction.
 */
package com.alvenix.event;

public class PanelEvent {

    
    public boolean isOpen;

    public PanelEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
