/*
 * Replacement for the de.vdheide.mp3 tag library, which no registry serves:
 * only what zmp calls, handing the work on to mp3agic.
 */
package de.vdheide.mp3;

/** Checked exception of the tag library. */
public class ID3v2DecompressionException extends Exception {
}
