/*
 * Stand-in for the Fluid streaming library (com.subside.fluid), which no
 * registry serves: only what zmp calls, written from zmp's own code.
 */
package com.subside.fluid;

/** An event handed to an input connector. */
public class StreamEvent {

    private final Object eventObject;

    public StreamEvent(Object eventObject) {
        this.eventObject = eventObject;
    }

    public Object getEventObject() {
        return eventObject;
    }
}
