/*
 * Stand-in for the Fluid streaming library (com.subside.fluid), which no
 * registry serves: only what zmp calls, written from zmp's own code.
 */
package com.subside.fluid;

/** Checked exception of an input connector. */
public class ConnectionException extends Exception {
}
