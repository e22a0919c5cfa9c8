package hu.lorvoria.j2se.zmp.player;

import com.subside.fluid.Configuration;
import com.subside.fluid.ConfigurationException;
import com.subside.fluid.ConnectionException;
import com.subside.fluid.DelimiterNotFoundException;
import com.subside.fluid.Fluid;
import com.subside.fluid.InputConnector;
import com.subside.fluid.StreamEvent;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Az InputConnector osztály kiterjesztése, hogy mindig legyen mit játszani.
 * Alapértelmezetten silence.mp3 - mat játszik.
 */
public class EInputConnector extends InputConnector {
    private String silence;
    private FileInputStream fileInputStream;
    private boolean connected = false;
    private Player player;
    /**
     * True while the silence file is the current stream. switchInputStream only asks the Player
     * for a next file when this is false.
     */
    private boolean stopped = true;
    /** Szünetben megtartott adatfolyam. */
    private FileInputStream paused;

    /**
     * A Player példány beállítása.
     * @param p
     */
    public void setPlayer(Player p) {
        this.player = p;
    }

    /**
     * Átállítja az input adatfolyamot a tömörített file-ra.
     * Üres fájlnév esetén a csend-fájlt játssza.
     * @param filename
     */
    public void playfile(String filename) {
        stopped = false;
        paused = null;

        // An empty name means stop: silence plays and stopped is set, so at its end silence loops
        // instead of the playlist advancing. A null name throws here.
        if (filename.length() == 0) {
            stopped = true;
            filename = silence;
        }

        try {

            this.setInputStream(
                    fileInputStream = new FileInputStream(filename));

        } catch(IOException e) {
            System.out.println("Ez van: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Szünet: ha szól egy szám, megtartja az adatfolyamát és a csend-fájlt
     * játssza; ha van megtartott adatfolyam, onnan folytatja.
     * @return Szól-e szám a hívás után.
     */
    public boolean pause() {
        // Resume: the kept stream is restored at the position where reading left off.
        if (paused != null) {
            stopped = false;
            this.setInputStream(fileInputStream = paused);
            paused = null;
        } else if (!stopped) {
            // Captured before playfile, which replaces fileInputStream and clears paused. That is
            // why paused is set only after the call.
            FileInputStream kept = fileInputStream;
            playfile("");
            paused = kept;
        }
        // True only when a song stream, not silence, is current after the call.
        return !stopped;
    }

    /**
     * Átállítja az input adatfolyamot a Player által kért következő fájlra,
     * vagy ha nincs ilyen, a csend-fájlra.
     */
    private void switchInputStream() {

        // Silence is the fallback when there is no Player, playback is stopped, or whatToPlay
        // returns null.
        String filename = silence;

        //Már valami szól
        if ((player != null) && (!stopped)) {
            String s = player.whatToPlay();
            if (s != null) {
                filename = s;
            }
        }
        try {
            this.setInputStream(
                    fileInputStream = new FileInputStream(filename));

        } catch(IOException e) {
            System.out.println("Ez van: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Beállítja a csend-fájl helyét
     */
    public void configure(Configuration conf)
            throws ConfigurationException {

        this.silence = conf.getProperty("EInputConnector.silence", "silence.mp3");
    }

    /**
     * Megnyitja az első input adatfolyamot.
     */
    public void connect()
            throws ConnectionException {

        switchInputStream();

        connected = true;
    }

    public synchronized void handleEvent(StreamEvent evt) {

        // Assumes the event object is a byte array. Any other type throws ClassCastException.
        Fluid.log(this.getClass().getName() + ": " + new String(((byte[]) evt.getEventObject())), 2);

    }

    public boolean acceptsMoreInputs() {

        // Only the single stream set by this class feeds the stream.
        return false;
    }

    public void disconnect()
            throws IOException {

        connected = false;

        if (fileInputStream != null) {
            fileInputStream.close();
        }
    }

    public boolean isConnected() {

        return connected;
    }
    /**
     * Itt történik a buboréklufti fájlcseréltetés.
     * Egy fájl végigmenése után meghívja újra magát a <i>read()</i> metódust.
     */
    @Override
    public int read() throws IOException {

        int b = super.read();

        // At end of stream the next file is opened and read once more, so callers see no end of
        // stream. -1 comes back only if the new file is empty too.
        if (b < 0) {
            this.switchInputStream();

            return super.read();

        } else {

            return b;
        }
    }

    /**
     * Itt történik a buboréklufti fájlcseréltetés.
     * Egy fájl végigmenése után meghívja újra magát a <i>read(byte[])</i> metódust.
     */
    @Override
    public int read(byte[] b) throws IOException {

        int rLen = super.read(b);

        if (rLen < 0) {
            switchInputStream();

            return super.read(b);

        } else {

            return rLen;
        }
    }

    /**
     * Itt történik a buboréklufti fájlcseréltetés.
     * Egy fájl végigmenése után meghívja újra magát a <i>read(byte[], int, int)</i> metódust.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        int rLen = super.read(b, off, len);

        if (rLen < 0) {
            switchInputStream();

            return super.read(b, off, len);

        } else {

            return rLen;
        }
    }

    /**
     * Itt történik a buboréklufti fájlcseréltetés.
     * Egy fájl végigmenése után meghívja újra magát a <i>read(byte[], int, int, int)</i> metódust.
     */
    @Override
    public int read(byte[] b, int off, int len, int delim)
            throws IOException, DelimiterNotFoundException {

        int rLen = super.read(b, off, len, delim);

        if (rLen < 0) {
            switchInputStream();

            return super.read(b, off, len, delim);

        } else {

            return rLen;
        }
    }
}
