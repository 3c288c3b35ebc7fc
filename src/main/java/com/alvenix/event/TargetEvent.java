package com.alvenix.event;

import com.alvenix.dto.Target;

/**
 * A target was picked or edited.
 */
public class TargetEvent {
    private Target target;

    public TargetEvent(Target target) {
        this.target = target;
    }

    public Target getTarget() { return target; }
}
