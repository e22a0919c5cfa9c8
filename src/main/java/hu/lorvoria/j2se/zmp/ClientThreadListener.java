/*
 * Callback a ClientThread invokes once for each complete incoming message.
 */
package hu.lorvoria.j2se.zmp;

import java.util.EventListener;

public interface ClientThreadListener extends EventListener {

    public abstract void messageReceived(ClientThreadEvent evt);
}
