/*
 * Carries one received Message from the ClientThread that read it to that thread's listeners.
 */
package hu.lorvoria.j2se.zmp;

import java.util.EventObject;

public class ClientThreadEvent extends EventObject {

    private Message message;

    public ClientThreadEvent(ClientThread source, Message message) {
        super(source);
        this.message = message;
    }

    public Message getMessage() {
        return this.message;
    }
}
