/*
 * Carries the message, type and description of a problem met while updating songs; it is thrown as
 * a Throwable and stored by DBManager.addHiba.
 */
package hu.lorvoria.j2se.zmp;

/**
 * Dalfrissítéskor keletkezett hiba.
 * 
 */
public class Hiba extends Throwable {

    public String _message;
    /** Hiba típus. */
    public String _type;
    /** Részletek. */
    public String _description;

    public Hiba(String message, String type, String description) {
        _message = message;
        _type = type;
        _description = description;
    }

    /**
     * Hiba sztringgé konvertálása.
     */
    @Override
    public String toString() {
        return("<"+_message+">\t<"+_type+">\t<"+_description+">");
    }
}
