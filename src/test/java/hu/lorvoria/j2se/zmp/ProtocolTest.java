/*
 * Exercises the protocol commands on the one shared server connection, so playlist, random and
 * repeat state carry over between tests; tests that depend on the playlist clear it first. Song
 * and playlist-item ids are not fixed, so they are looked up by title from the songs and playlist
 * replies. Reply lines are tab-separated, with the id in the first field and the title in the
 * third.
 */
package hu.lorvoria.j2se.zmp;

import static hu.lorvoria.j2se.zmp.RunningServer.itemOf;
import static hu.lorvoria.j2se.zmp.RunningServer.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.Socket;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** A protokoll parancsai a futó szerveren. */
public class ProtocolTest {

    @BeforeClass
    public static void startServer() throws Exception {
        RunningServer.start();
    }

    /**
     * Expects a non-empty playlist, since each line must have at least three tab-separated fields.
     */
    private static String[] titles() throws Exception {
        String[] lines = send("playlist").split("\n");
        String[] titles = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            titles[i] = lines[i].split("\t")[2];
        }
        return titles;
    }

    @Test
    public void browsesTheLibraryWithNamesThatHaveSpaces() throws Exception {
        // Artists come as one tab-joined line; the empty artist of the untagged and broken files
        // is not listed here, although stats counts it.
        assertEquals("Artist One\tArtist Two", send("artists"));
        assertEquals("Album A", send("albums\tArtist One"));
        String songs = send("songs\tArtist One\tAlbum A");
        assertEquals(2, songs.split("\n").length);
        // After the id, a song line holds artist, title, album, track and length in seconds.
        assertTrue(songs, songs.contains("\tArtist One\tFirst Song\tAlbum A\t1\t1"));
        assertTrue(songs, songs.contains("\tArtist One\tSecond Song\tAlbum A\t2\t1"));
    }

    @Test
    public void editsAndReadsThePlaylist() throws Exception {
        assertEquals("OK", send("clear"));
        // az album dalai azonosító szerint: a bejárás sorrendjétől függ
        String[] album = send("songs\tArtist One\tAlbum A").split("\n");
        String firstId = RunningServer.songId("Artist One", "First Song");
        String title0 = album[0].split("\t")[2];
        String title1 = album[1].split("\t")[2];
        // The reply has the form "plsver=N"; one add must raise N by exactly one.
        int version = Integer.parseInt(send("plsver").substring("plsver=".length()));
        assertEquals("OK", send("add\t" + firstId));
        assertEquals("plsver=" + (version + 1), send("plsver"));
        // A newline works as an argument separator just as a tab does.
        assertEquals("OK", send("add_artist\nArtist Two"));
        assertEquals("OK", send("add_album\tArtist One\tAlbum A"));
        // add_album adds both songs of the album, so First Song appears twice; item ids follow the
        // order of adding, 1 to 4.
        assertArrayEquals(new String[] {"First Song", "Third", title0, title1}, titles());
        // Item 3 is the album's first song; after that, swap exchanges items 1 and 2, giving
        // Third, First Song, then item 4.
        assertEquals("OK", send("remove\t3"));
        assertEquals("OK", send("swap\t1\t2"));
        assertArrayEquals(new String[] {"Third", "First Song", title1}, titles());
        // plsinfo answers with the same line that songs gives for the song of item 4.
        assertEquals(album[1], send("plsinfo\t4"));
        // válaszra várás nélkül küldött parancsok a küldés sorrendjében futnak
        for (int i = 0; i < 10; i++) {
            // Three requests go out in one write; sendAll checks that each reply carries its own
            // request id, in order.
            assertArrayEquals(new String[] {"OK", "OK", "OK"},
                    RunningServer.sendAll("clear", "add\t" + firstId, "add_artist\tArtist Two"));
            assertArrayEquals(new String[] {"First Song", "Third"}, titles());
        }
        assertEquals("OK", send("clear"));
        assertEquals("", send("playlist"));
    }

    @Test
    public void answersErrForMissingOrBadArgumentsAndUnknownCommands() throws Exception {
        send("clear");
        send("add_album\tArtist One\tAlbum A");
        // In turn: a missing id, a non-numeric id, an unknown song, unknown item ids, too few swap
        // arguments, a mode value other than on or off, and albums without an artist.
        assertEquals("ERR", send("add"));
        assertEquals("ERR", send("add\tx"));
        assertEquals("ERR", send("add\t99999"));
        assertEquals("ERR", send("remove\t99"));
        assertEquals("ERR", send("swap\t1\t99"));
        assertEquals("ERR", send("swap\t1"));
        assertEquals("ERR", send("plsinfo\t99"));
        assertEquals("ERR", send("play\t99"));
        assertEquals("ERR", send("random\tmaybe"));
        assertEquals("ERR", send("albums"));
        // Unknown commands get a reply of their own, distinct from the plain ERR for bad
        // arguments.
        assertEquals("ERR unknown_command", send("dance"));
    }

    @Test
    public void setsRandomAndRepeatAndReportsStatus() throws Exception {
        send("stop");
        send("clear");
        send("add_album\tArtist One\tAlbum A");
        assertEquals("OK", send("random\ton"));
        // "ON" is accepted, while status reports the mode in lower case.
        assertEquals("OK", send("repeat\tON"));
        String item = itemOf("Second Song");
        // Besides answering, plsinfo makes the item the current one, which status then reports in
        // its song line.
        send("plsinfo\t" + item);
        String version = send("plsver").substring("plsver=".length());
        assertEquals("repeat\ton\nrandom\ton\nplsver\t" + version + "\nstate\tstop\nsong\t" + item, send("status"));
        send("random\toff");
        send("repeat\toff");
        assertTrue(send("status").startsWith("repeat\toff\nrandom\toff\n"));
    }

    @Test
    public void countsArtistsAlbumsPerArtistAndSongs() throws Exception {
        // előadók: "", Artist One, Artist Two; albumok: ("", ""), (One, Album A), (Two, Album A)
        assertEquals("artists\t3\nalbums\t3\nsongs\t5", send("stats"));
    }

    @Test
    public void sendsTheCurrentSongsFolderPictureScaled() throws Exception {
        send("clear");
        send("add_artist\tArtist One");
        send("add_artist\tArtist Two");
        send("plsinfo\t" + itemOf("First Song"));
        // The 200x100 Folder.jpg is stretched to exactly the requested 50x40; the aspect ratio is
        // not kept.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(RunningServer.bytes("albumart\t50\t40")));
        assertEquals(50, image.getWidth());
        assertEquals(40, image.getHeight());
        // Without size arguments the picture comes back 130 pixels wide.
        image = ImageIO.read(new ByteArrayInputStream(RunningServer.bytes("albumart")));
        assertEquals(130, image.getWidth());
        send("plsinfo\t" + itemOf("Third"));
        // Third's folder has no picture, so the reply data is empty.
        assertEquals("", send("albumart\t50\t40"));
    }

    @Test
    public void answersPingAndClosesTheConnectionOnClose() throws Exception {
        // A second connection is opened beside the shared one, so it can be closed without
        // breaking other tests.
        try (Socket socket = RunningServer.connect(Settings.port)) {
            assertEquals("OK", new String(RunningServer.request(socket, "ping")));
            // Hand-built packet: id "00", length "00005", then "close"; the server closes without
            // sending a reply, so the next read hits end of stream.
            socket.getOutputStream().write("0000005close".getBytes());
            assertEquals(-1, socket.getInputStream().read());
        }
    }
}
