/*
 * Runs the program's entry point inside the test JVM and checks what it prints for the version,
 * help and unknown arguments. It also reads the H2 database that the shared update run filled, and
 * compares it with the library RunningServer builds. The update and server tests call
 * RunningServer.start, which acts only on its first call, so they may run in any order.
 */
package hu.lorvoria.j2se.zmp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/** A parancssor: version, help, update és az indítás. */
public class MainTest {

    /**
     * Swaps System.out for an autoflushing buffer while main runs, so everything main prints ends
     * up in the returned text.
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(args);
        } finally {
            // Restored in finally, so an exception from main cannot leave later tests writing into
            // this buffer.
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void printsTheVersion() {
        assertEquals("zmp 0.1\n", run("version"));
    }

    @Test
    public void printsTheHelpAlsoForAnUnknownArgument() {
        String help = run("help");
        assertEquals(4, help.split("\n").length);
        // Any argument other than the known ones must print exactly the help text.
        assertEquals(help, run("dance"));
    }

    @Test
    public void startsAndAnswersPing() throws Exception {
        RunningServer.start();
        assertEquals("OK", RunningServer.send("ping"));
    }

    @Test
    public void updateReadsTagsAndLengthsAndRecordsUnreadableFiles() throws Exception {
        RunningServer.start();
        String dir = RunningServer.MUSIC.getAbsolutePath() + "/";
        try (Connection conn = DriverManager.getConnection("jdbc:h2:" + Settings.databasePath)) {
            ResultSet rs = conn.createStatement().executeQuery(
                    "select filename, artist, title, album, track, year, genre, length from music.songs order by filename");
            String songs = "";
            // Joins each row's eight columns with "|" and strips the absolute music directory, so
            // the expected text does not depend on where the build runs; replace is called on
            // every value, so empty fields must come back as empty strings.
            while (rs.next()) {
                for (int i = 1; i <= 8; i++) {
                    songs += rs.getString(i).replace(dir, "") + (i < 8 ? "|" : "\n");
                }
            }
            // The lengths are whole seconds built by RunningServer.song: one second for the first
            // two songs, five for Third, and 0 for the file that could not be read.
            assertEquals("Artist One/Album A/01.mp3|Artist One|First Song|Album A|1|2001|Rock|1\n"
                    + "Artist One/Album A/02.mp3|Artist One|Second Song|Album A|2|2002|Rock|1\n"
                    + "Artist Two/Album A/03.mp3|Artist Two|Third|Album A|3|1999|Rock|5\n"
                    + "broken.mp3|||||||0\n"
                    + "untagged.mp3|||||||1\n", songs);
            // Exactly one error row is expected: the broken file's, and none for the untagged one.
            rs = conn.createStatement().executeQuery("select type, description from music.update_errors");
            rs.next();
            assertEquals("NoMP3FrameException", rs.getString(1));
            assertEquals(true, rs.getString(2).contains("broken.mp3"));
            assertEquals(false, rs.next());
        }
    }
}
