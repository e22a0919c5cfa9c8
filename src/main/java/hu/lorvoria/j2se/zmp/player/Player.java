package hu.lorvoria.j2se.zmp.player;

import com.subside.fluid.Configuration;
import com.subside.fluid.Fluid;

import hu.lorvoria.j2se.zmp.Song;
import hu.lorvoria.j2se.zmp.playlist.Playlist;

import java.util.Vector;

/**
 * A Fluid-hoz és az EInputConnectorhoz kapcsolódik, és lejátssza az inputot.
 * Könyvtárként (Library) funkcionál.
 *
 */
public class Player {

    /**
     * Static, so every Player shares one Fluid and one connector. The connector asks the most
     * recently constructed Player what to play.
     */
    private static Fluid fluid;
    private static EInputConnector eic;
    private Vector<PlayerListener> playerListeners;
    private Playlist pls;
    /** Játszik-e a lejátszó éppen valamit. */
    private boolean playingState;

    /**
     * Konfigurációs beállítások betöltése a Fluid számára, ezek nagyrészt
     * alapértelmezett értékek, melyek a Fluid miatt "fixen" kellenek
     */
    static {
        Configuration conf = new Configuration();

        // A very high level, so Fluid.log calls such as the connector's at level 2 are not
        // filtered out.
        conf.setProperty("Fluid.logLevel", "99999999");

        conf.setProperty("mediaStream.frameReaderName", "com.subside.fluid.MP3FrameReader");
        conf.setProperty("mediaStream.frameWriterName", "com.subside.fluid.TransparentFrameWriter");
        conf.setProperty("mediaStream.outputConnector", "com.subside.fluid.BroadcastTCPOutputConnector");
        conf.setProperty("mediaStream.frameBufferSize", "10");
        conf.setProperty("broadcastTCPOutputConnector.port", "4711");
        conf.setProperty("broadcastTCPOutputConnector.rule", "hosts.rules");
        conf.setProperty("broadcastTCPOutputConnector.timeout", "10");
        conf.setProperty("broadcastTCPOutputConnector.max", "32");
        conf.setProperty("writingEngine.framesBetweenSync", "128");
        // The same key the connector's configure reads, with the same default name.
        conf.setProperty("EInputConnector.silence", "silence.mp3");

        // Saját InputConnectorom csatlakoztatása a Fluidhoz
        eic = new EInputConnector();
        // Set on the configuration before the Fluid is built from it.
        conf.inputConnectorInstance = eic;


        // A Fluid példányosítása
        fluid = new Fluid(conf);
    }

    /**
     * Konstruktor
     *
     * @param pls A lejátszólista, melyből játszik
     */
    public Player(Playlist pls) {

        // The constructor also makes the shared connector report to this instance, replacing any
        // earlier Player.
        this.pls = pls;

        this.playerListeners = new Vector<PlayerListener>();

        // Ez a példány állítja szerint "játszik" a Playerreg
        eic.setPlayer(this);
    }

    /**
     * A playerListener hozzáadása.
     * @param listener
     */
    public void addPlayerListener(PlayerListener listener) {

        playerListeners.add(listener);
    }

    /**
     * A playerListener törlése.
     * @param listener
     */
    public void removePlayerListener(PlayerListener listener) {

        playerListeners.remove(listener);
    }

    /**
     * A Listenerek értesítése.
     * @param PlayerEvent playerEvent
     */
    protected void firePlayerEventOccurred(PlayerEvent playerEvent) {

        for(PlayerListener pl : playerListeners) {
            // Null entries are skipped. Listeners are called in the order they were added.
            if(pl != null) {
                pl.playerEventOccurred(playerEvent);
            }
        }
    }

    /**
     * A lejátszó álapotának lekérdezése.
     * @return boolean true, ha játszik valamit / false, ha nem
     */
    public boolean isPlaying() {
        return playingState;
    }

    /**
     * Lejátszik egy számot, ez játszódik le a Fluidon keresztül az
     *      EInputConnectorban
     * @param song Az aktuális szám objektuma.
     */
    public void play(Song song) {
        playingState = true;

        eic.playfile(song.getFilename());
    }

    /**
     * Szünet: a szóló számot megtartja és csendet játszik; ismét hívva
     * onnan folytatja, ahol megállt.
     */
    public void pause() {
        // Follows the connector's answer: true only if a song resumed, false if silence now plays
        // or nothing was playing.
        playingState = eic.pause();
    }

    /**
     * Megállítja a lejátszást.
     */
    public void stop() {
        playingState = false;

        // Üres fájlnév: a csend-fájl szól.
        eic.playfile("");
    }

    /**
     * Lekérdezi az aktuális playlistből, hogy mit kéne játtszani.
     * @return String
     */
    public String whatToPlay() {
        Song song = null;

        // Repeat mode replays the current song instead of advancing the playlist.
        if (pls.isRepeatModeEnabled()) {
            song = pls.getCurrentSong();
        } else {
            song = pls.getNextSong();
        }

        if (song != null) {
            playingState = true;
            return song.getFilename();
        } else {
            // Null makes the connector fall back to the silence file.
            playingState = false;
            return null;
        }
    }

    /**
     * Abortálja a Fluidot.
     */
    public void abort() {
        try {
            fluid.abort();
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
}
