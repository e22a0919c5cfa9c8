/*
 * Checks the wire format and command parsing without a server: the header is the id as two hex
 * digits, then the data length as five hex digits.
 */
package hu.lorvoria.j2se.zmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Az üzenetfejléc és a parancsok értelmezése. */
public class MessageTest {

    @Test
    public void headerIsTwoHexDigitsOfIdAndFiveOfLength() {
        // Worked example: id 10 gives "0a" and length 300 = 0x12c gives "0012c".
        assertEquals("0a0012c", MessageHeader.createHeader(10, 300));
        // "ff" is id 255, and "1ffff" is 131071, the largest length five hex digits can hold.
        MessageHeader header = MessageHeader.parse("ff1ffff".getBytes());
        assertEquals(255, header.getId());
        assertEquals(0x1ffff, header.getDataLength());
        assertEquals("0000002OK", new Message("OK").toString());
    }

    @Test
    public void commandSplitsAtTabsAndLineBreaks() {
        Command command = new Command("songs\tArtist One\tAlbum A");
        assertEquals("songs", command.getCommand());
        assertArrayEquals(new String[] {"Artist One", "Album A"}, command.getArguments());
        // A run of "\r\n" counts as one separator, and the trailing newline is trimmed, so the
        // only argument is "3".
        command = new Command("add\r\n3\n");
        assertEquals("add", command.getCommand());
        assertArrayEquals(new String[] {"3"}, command.getArguments());
        // A bare command yields an empty argument array, not null.
        assertArrayEquals(new String[0], new Command("ping").getArguments());
    }
}
