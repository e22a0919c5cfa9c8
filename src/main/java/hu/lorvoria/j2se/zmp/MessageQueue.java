package hu.lorvoria.j2se.zmp;

import java.util.Vector;

/**
 * Thread-safe üzenet kezelő queue.
 * 
 */
public class MessageQueue {

    /** A queue egy dinamikus tömbben tárolódik. */
    private Vector<Message> vector = new Vector<Message>();

    /**
     * Üzenetet ad a varrayhez.
     * @param message Uzenet.
     */
    public synchronized void addMessage(Message message) {
        vector.addElement(message);
    }

    /**
     * Liista következő üzenetét adja vissza (ha üres sort ad vissza: null)
     * és abba a sorból "kivágja".
     * @return Következő üzenet lista (ha üres a lista null).
     */
    public synchronized Message getNextMessage() {
        // Oldest message first. It returns null when empty, so a caller can check for null instead
        // of calling isEmpty() and then this method as two separate locked steps.
        if(vector.isEmpty()) return(null);
        Message message = vector.elementAt(0);
        // Message does not override equals, so this removes the first occurrence of that same
        // instance, which is index 0 even when a shared constant like OK is queued twice.
        vector.removeElement(message);
        return(message);
    }

    /**
     * Üres-e a vector.
     * @return Üres-e a vector.
     */
    public synchronized boolean isEmpty() {
        return(vector.isEmpty());
    }

    /**
     * Ürites a queue-t.
     */
    public synchronized void clear() {
        vector.removeAllElements();
    }
}
