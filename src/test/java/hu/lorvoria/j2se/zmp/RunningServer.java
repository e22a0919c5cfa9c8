/*
 * Starts the server once per test JVM, the way a user would: it builds a music library, runs
 * update against a fresh database, then launches the server and keeps one client connection.
 * Requests get a new header id each time, and every reply must echo the id of its request. The
 * song files are copies of the first silence.mp3 frame, each stamped with the song's mark and the
 * frame index, so stream tests can tell exactly which frame arrived.
 */
package hu.lorvoria.j2se.zmp;

import static org.junit.Assert.assertEquals;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * A tesztek szervere: egyszer indul, ahogy a felhasználó indítja, egy
 * update által készített könyvtár felett.
 */
final class RunningServer {

    /** A silence.mp3 kerete: 96 bájt, 24 ms; a dalok keretei a 93. bájttól jelöltek. */
    static final int FRAME = 96;
    /**
     * Relative to the working directory of the test run.
     */
    static final File MUSIC = new File("target/test-music");

    /**
     * The shared client connection; non-null means the server is already running.
     */
    private static Socket socket;
    /**
     * Id of the last request sent; packet advances it before each send.
     */
    private static int nextId = 0;

    /** Elindítja a szervert (egyszer): zenekönyvtár, update, majd indítás. */
    static synchronized void start() throws Exception {
        // Later calls return at once, so test classes can call start in any order.
        if (socket != null) {
            return;
        }
        makeLibrary(MUSIC);
        // Deleting the database file makes update build it from scratch on every run.
        new File("target/test-db/zmp.mv.db").delete();
        Settings.databasePath = new File("target/test-db/zmp").getAbsolutePath();
        Settings.music_dir = MUSIC.getPath();
        Settings.port = freePort();
        // main may return while update still holds the database; polling every 50 ms waits until
        // it lets go before the server starts.
        Main.main(new String[] {"update"});
        while (Main.getDBManager().isConnected()) {
            Thread.sleep(50);
        }
        // main without arguments starts the server and returns; connect keeps retrying until the
        // server accepts.
        Main.main(new String[0]);
        socket = connect(Settings.port);
    }

    /**
     * A tesztkönyvtár: két ID3v2 dal egy képpel, egy ID3v1 dal (ugyanolyan
     * nevű albummal, más előadótól), egy címkézetlen és egy hibás fájl.
     */
    static void makeLibrary(File dir) throws Exception {
        // Arguments: mark stamped into every frame, length in seconds, then the tag fields; the
        // last flag selects an ID3v1 tag instead of ID3v2.4.
        song(new File(dir, "Artist One/Album A/01.mp3"), 1, 1, "Artist One", "First Song", "Album A", "1", "2001", false);
        song(new File(dir, "Artist One/Album A/02.mp3"), 2, 1, "Artist One", "Second Song", "Album A", "2", "2002", false);
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(dir, "Artist One/Album A/Folder.jpg"));
        song(new File(dir, "Artist Two/Album A/03.mp3"), 3, 5, "Artist Two", "Third", "Album A", "3", "1999", true);
        song(new File(dir, "untagged.mp3"), 4, 1, null, null, null, null, null, false);
        // Plain text with no MP3 frames, which update must record as an error.
        Files.write(new File(dir, "broken.mp3").toPath(), "not an mp3".getBytes());
    }

    /** A silence.mp3 kereteiből dal: minden keret végén a dal jele és a keret sorszáma. */
    private static void song(File file, int mark, int seconds, String artist, String title, String album,
            String track, String year, boolean v1) throws Exception {
        // silence.mp3 is read from the working directory; the song is silence.length * seconds
        // bytes, cut into frames.length / FRAME frames.
        byte[] silence = Files.readAllBytes(Paths.get("silence.mp3"));
        byte[] frames = new byte[silence.length * seconds];
        for (int i = 0; i < frames.length / FRAME; i++) {
            // Every frame is a copy of the first FRAME bytes of silence.mp3, so all of them share
            // the same header bytes.
            System.arraycopy(silence, 0, frames, i * FRAME, FRAME);
            // Example: mark 1, frame 300 gives bytes 1, 1 and 44, since 300 >> 8 = 1 and 300 &
            // 0xff = 44.
            frames[i * FRAME + 93] = (byte) mark;
            frames[i * FRAME + 94] = (byte) (i >> 8);
            frames[i * FRAME + 95] = (byte) i;
        }
        file.getParentFile().mkdirs();
        File raw = new File("target/raw.mp3");
        Files.write(raw.toPath(), frames);
        // An untagged song is the raw frames only.
        if (artist == null) {
            Files.copy(raw.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Mp3File mp3 = new Mp3File(raw.getPath());
        ID3v1 tag = v1 ? new ID3v1Tag() : new ID3v24Tag();
        tag.setArtist(artist);
        tag.setTitle(title);
        tag.setAlbum(album);
        tag.setTrack(track);
        tag.setYear(year);
        tag.setGenre(17);
        if (v1) {
            mp3.setId3v1Tag(tag);
        } else {
            // The cast holds because a false v1 flag created an ID3v24Tag above.
            mp3.setId3v2Tag((ID3v24Tag) tag);
        }
        mp3.save(file.getPath());
    }

    /**
     * Binding port 0 makes the system pick a free port; the socket is closed before the port is
     * returned.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Kapcsolódás, amint a szerver fogad. */
    static Socket connect(int port) throws Exception {
        // Retries every 100 ms and gives up by rethrowing the failure once more than 200 attempts
        // have failed, about 20 seconds.
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket("localhost", port);
                // A 15-second read timeout makes a missing reply fail the test instead of hanging
                // it.
                s.setSoTimeout(15000);
                return s;
            } catch (IOException ex) {
                if (i > 200) {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Parancs a teszt kapcsolatán; a válasz szövege. */
    static String send(String command) throws IOException {
        return new String(bytes(command));
    }

    static byte[] bytes(String command) throws IOException {
        return request(socket, command);
    }

    /** Parancs küldése a 7 karakteres fejléccel; a válasz a kérés azonosítóját viszi. */
    static byte[] request(Socket s, String command) throws IOException {
        s.getOutputStream().write(packet(command));
        // packet has just set nextId, so the reply must carry the id of this request.
        return reply(s, nextId);
    }

    /** Parancsok egyetlen írással, válaszra várás nélkül; a válaszok a küldés sorrendjében. */
    static String[] sendAll(String... commands) throws IOException {
        // All packets are built first and sent in one write; the ids are saved because nextId
        // moves with every packet.
        ByteArrayOutputStream packets = new ByteArrayOutputStream();
        int[] ids = new int[commands.length];
        for (int i = 0; i < commands.length; i++) {
            packets.write(packet(commands[i]));
            ids[i] = nextId;
        }
        socket.getOutputStream().write(packets.toByteArray());
        String[] replies = new String[commands.length];
        for (int i = 0; i < commands.length; i++) {
            replies[i] = new String(reply(socket, ids[i]));
        }
        return replies;
    }

    private static byte[] packet(String command) throws IOException {
        Message message = new Message(command);
        // Ids step by 37 modulo 256; 37 is odd, so all 256 ids come up before one repeats (for
        // example 222 is followed by 259 % 256 = 3).
        message.getMessageHeader().setId(nextId = (nextId + 37) % 256);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(message.getMessageHeader().getBytes());
        packet.write(message.getData());
        return packet.toByteArray();
    }

    private static byte[] reply(Socket s, int id) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] header = new byte[MessageHeader.HEADER_LENGTH];
        // readFully blocks until the whole fixed-length header has arrived, or until the socket
        // timeout expires.
        in.readFully(header);
        MessageHeader reply = MessageHeader.parse(header);
        assertEquals(id, reply.getId());
        byte[] data = new byte[reply.getDataLength()];
        in.readFully(data);
        return data;
    }

    /** A dal azonosítója (mindkét előadónak Album A az albuma). */
    static String songId(String artist, String title) throws IOException {
        // Searches only the given artist's "Album A" and returns the id of the first line with
        // that title.
        for (String line : send("songs\t" + artist + "\tAlbum A").split("\n")) {
            if (line.split("\t")[2].equals(title)) {
                return line.split("\t")[0];
            }
        }
        throw new AssertionError(title + " not in the library");
    }

    /** A lejátszólista elemének azonosítója a dal címe alapján. */
    static String itemOf(String title) throws IOException {
        // Returns the first item with that title; when a title appears more than once, later items
        // are never found.
        for (String line : send("playlist").split("\n")) {
            if (line.split("\t")[2].equals(title)) {
                return line.split("\t")[0];
            }
        }
        throw new AssertionError(title + " not in the playlist");
    }
}
