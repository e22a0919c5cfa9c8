package hu.lorvoria.j2se.zmp.player;

import java.util.EventListener;

/**
 * Olyan osztályok megvalósítják, melyek kapnak Player értesítéseket
 *
 */
public interface PlayerListener extends EventListener {

    /**
     * Called once per fired event for each registered non-null listener.
     */
    public void playerEventOccurred(PlayerEvent playerEvent);
}
