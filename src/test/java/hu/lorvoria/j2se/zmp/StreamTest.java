/*
 * Listens on port 4711 and checks which frames the server streams as songs are played, paused,
 * skipped and stopped. Each frame is decoded into mark * 1000 + index, where mark identifies the
 * song and mark 0 means silence. Each test starts stopped, with repeat off and a playlist of First
 * Song, Second Song and Third in that order, and ends by stopping playback.
 */
package hu.lorvoria.j2se.zmp;

import static hu.lorvoria.j2se.zmp.RunningServer.FRAME;
import static hu.lorvoria.j2se.zmp.RunningServer.itemOf;
import static hu.lorvoria.j2se.zmp.RunningServer.send;
import static hu.lorvoria.j2se.zmp.RunningServer.songId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A 4711-es porton hallgatók a lejátszott dal kereteit kapják. */
public class StreamTest {

    private Socket listener;
    private DataInputStream in;

    @Before
    public void listen() throws Exception {
        RunningServer.start();
        send("stop");
        send("repeat\toff");
        send("clear");
        send("add\t" + songId("Artist One", "First Song"));
        send("add\t" + songId("Artist One", "Second Song"));
        send("add\t" + songId("Artist Two", "Third"));
        // A fresh listener per test; its stream starts at whatever the server is sending at that
        // moment.
        listener = RunningServer.connect(4711);
        in = new DataInputStream(listener.getInputStream());
    }

    @After
    public void stop() throws Exception {
        // Stopping after each test makes the next one start from silence.
        send("stop");
        listener.close();
    }

    /** A következő keret jele (0: csend) és sorszáma, jel * 1000 + sorszám. */
    private int frame() throws Exception {
        byte[] frame = new byte[FRAME];
        in.readFully(frame);
        // Every frame must begin with the same four header bytes as the first silence.mp3 frame,
        // so a stream out of step with FRAME fails here.
        assertEquals(0xFFFB14C4, (frame[0] & 0xff) << 24 | (frame[1] & 0xff) << 16 | (frame[2] & 0xff) << 8 | frame[3] & 0xff);
        // Example: mark 2 and bytes 94 and 95 equal to 1 and 44 give 2 * 1000 + 300 = 2300; the
        // longest song has 5 * 42 = 210 frames, well under 1000.
        return (frame[93] & 0xff) * 1000 + ((frame[94] & 0xff) << 8 | frame[95] & 0xff);
    }

    /** Átlépi a keretet, amíg az adott jelűt nem kap. */
    private int skipUntil(int mark) throws Exception {
        int f;
        // The empty body just discards frames until one with the wanted mark arrives.
        while ((f = frame()) / 1000 != mark) {
        }
        return f;
    }

    /** A dal keretei sorrendben, a megadottól a dal végéig (42 keret másodpercenként). */
    private void expectSongFrom(int first, int seconds) throws Exception {
        // Example: first 1001 with one second checks 1001 through 1041, the rest of song 1's 42
        // frames after frame 1000.
        for (int f = first; f % 1000 < 42 * seconds; f++) {
            assertEquals(f, frame());
        }
    }

    @Test
    public void streamsSilenceThenTheSongThenTheNextOrTheSameOnRepeat() throws Exception {
        // A silence frame followed by another one shows that nothing is playing yet.
        skipUntil(0);
        assertEquals(0, frame());
        send("play\t" + itemOf("First Song"));
        // Playing an item must start its song at frame 0.
        assertEquals(1000, skipUntil(1));
        expectSongFrom(1001, 1);
        // The next song follows right after the last frame, with no silence in between.
        assertEquals(2000, frame());
        send("repeat\ton");
        // With repeat on, Second Song restarts at frame 0 instead of moving to Third.
        expectSongFrom(2001, 1);
        assertEquals(2000, frame());
        send("prev");
        assertEquals(1000, skipUntil(1));
        send("next");
        assertEquals(2000, skipUntil(2));
        // After stop, the stream carries only silence.
        send("stop");
        skipUntil(0);
        for (int i = 0; i < 10; i++) {
            assertEquals(0, frame() / 1000);
        }
    }

    @Test
    public void pauseStreamsSilenceAndGoesOnFromWhereTheSongStopped() throws Exception {
        send("play\t" + itemOf("Third"));
        skipUntil(3);
        // Lets Third play past frame 20 so the pause falls in the middle of the song.
        while (frame() % 1000 < 20) {
        }
        assertEquals("OK", send("pause"));
        // While paused, status reports the state as stop.
        assertTrue(send("status").contains("state\tstop"));
        int last = 0;
        // Song frames already on their way may still arrive after the pause; last keeps the final
        // one.
        for (int f; (f = frame()) / 1000 == 3; ) {
            last = f;
        }
        for (int i = 0; i < 20; i++) {
            assertEquals(0, frame() / 1000);
        }
        assertEquals("OK", send("pause"));
        assertTrue(send("status").contains("state\tplay"));
        // Resuming must continue exactly one frame after the last one received, with nothing
        // skipped or repeated.
        assertEquals(last + 1, skipUntil(3));
        // a stop elfelejti a megtartott számot: utána a pause nem indít semmit
        send("pause");
        // stop discards the paused position, so the following pause finds nothing to resume.
        send("stop");
        send("pause");
        assertTrue(send("status").contains("state\tstop"));
    }
}
