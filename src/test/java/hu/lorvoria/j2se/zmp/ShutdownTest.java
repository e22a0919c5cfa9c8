/*
 * Runs the program in child JVMs started in their own directory, which holds a config file, a
 * library and a database. The test runs update, starts a server and builds a playlist. It then
 * stops the server through the stop command line and starts it again. The restarted server must
 * list the same playlist, and the protocol's shutdown command must end it.
 */
package hu.lorvoria.j2se.zmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * stop és shutdown külön folyamatban futó szerveren: elmenti a
 * lejátszólistát, leáll, és a következő indítás visszatölti.
 */
public class ShutdownTest {

    /**
     * Absolute, because it serves as the child processes' working directory and goes into the
     * config's database path.
     */
    private final File dir = new File("target/shutdown-test").getAbsoluteFile();
    private int port;

    /** A program indítása a dir könyvtárból, kijelző nélkül. */
    private Process zmp(String... args) throws Exception {
        // Uses the same java binary and class path as the test JVM, headless since no window is
        // needed; the program arguments come after the main class.
        String[] command = new String[args.length + 5];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-Djava.awt.headless=true";
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = Main.class.getName();
        System.arraycopy(args, 0, command, 5, args.length);
        // Standard error is merged into the output, and both are appended to zmp.log in the
        // directory, across all runs.
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "zmp.log"))).start();
    }

    /**
     * A new connection for every command, with the reply checked against the request id.
     */
    private String send(String command) throws Exception {
        try (Socket socket = RunningServer.connect(port)) {
            return new String(RunningServer.request(socket, command));
        }
    }

    @Test
    public void stopSavesThePlaylistAndTheNextStartRestoresIt() throws Exception {
        RunningServer.makeLibrary(new File(dir, "music"));
        Files.copy(new File("silence.mp3").toPath(), new File(dir, "silence.mp3").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        new File(dir, "db.mv.db").delete();
        port = RunningServer.freePort();
        // The child processes start in dir, so this config supplies their port and database;
        // music_dir is relative, so it points to dir/music.
        Files.write(new File(dir, "zmp.conf").toPath(), ("hostname=localhost\nport=" + port
                + "\ndatabasePath=" + dir + "/db\nmusic_dir=music\n").getBytes());
        // update must exit with status 0 before the server starts.
        assertEquals(0, zmp("update").waitFor());
        Process server = zmp();
        try {
            // Artist Two's "Album A" has only Third, so the first field of the reply is its id.
            send("add\t" + send("songs\tArtist Two\tAlbum A").split("\t")[0]);
            send("add_album\tArtist One\tAlbum A");
            // Swapping items 1 and 3 makes the saved order differ from the order of adding, so the
            // restore check also covers order.
            send("swap\t1\t3");
            String playlist = send("playlist");
            // stop runs as its own process and must exit with 0; the server process must then end
            // within 30 seconds.
            assertEquals(0, zmp("stop").waitFor());
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            server = zmp();
            // The restarted server must return the same playlist text, ids included.
            assertEquals(playlist, send("playlist"));
            try (Socket socket = RunningServer.connect(port)) {
                // Hand-built packet with id "00" and length 8; the server closes the connection
                // without a reply.
                socket.getOutputStream().write("0000008shutdown".getBytes());
                assertEquals(-1, socket.getInputStream().read());
            }
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        } finally {
            // Forcibly ending the server in finally keeps a hung child from outliving the test; on
            // success it has already exited.
            server.destroyForcibly();
        }
    }
}
