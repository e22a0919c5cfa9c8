package hu.lorvoria.j2se.zmp.player;

import java.util.EventObject;

/**
 *
 * A PlayerEvent osztály egy EventObject, a Player eseményeit hordozza.
 *
 * @see EventObject
 *
 */
public class PlayerEvent extends EventObject {

    /**
     * Konstruktor (példányosítás).
     *
     * @param source Esemény forrása. Hivatkozás az objektumra, melyben történt
     *      esemény.
     */
    public PlayerEvent(Object source) {
        // Carries only its source object and no other event data.
        super(source);
    }
}
