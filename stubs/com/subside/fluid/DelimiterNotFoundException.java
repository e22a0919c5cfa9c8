/*
 * Stand-in for the Fluid streaming library (com.subside.fluid), which no
 * registry serves: only what zmp calls, written from zmp's own code.
 */
package com.subside.fluid;

/** Thrown when a delimited read passes its length without the delimiter. */
public class DelimiterNotFoundException extends Exception {

    public DelimiterNotFoundException(String message) {
        super(message);
    }
}
