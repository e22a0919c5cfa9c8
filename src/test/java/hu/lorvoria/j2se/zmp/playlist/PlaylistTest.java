/*
 * Checks the Playlist rules directly, without a server. Every test gets a new Playlist with three
 * songs, whose item ids are 1, 2 and 3 in the order they were added. The tests cover wrap-around
 * next and previous, keeping the current item through remove and swap, version counting, and the
 * history used in random mode.
 */
package hu.lorvoria.j2se.zmp.playlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hu.lorvoria.j2se.zmp.Song;

import org.junit.Before;
import org.junit.Test;

/** A lejátszólista szabályai. */
public class PlaylistTest {

    private final Playlist playlist = new Playlist();
    private final Song[] songs = new Song[3];

    @Before
    public void fill() {
        for (int i = 0; i < songs.length; i++) {
            // Song ids 1 to 3 and distinct file names; the other fields are empty and the length
            // is 0.
            songs[i] = new Song(i + 1, "song" + i + ".mp3", "", "", "", "", "", "", 0);
            playlist.add(songs[i]);
        }
    }

    @Test
    public void nextAndPreviousWrapAround() {
        // With no current item, previous wraps to the last song and next then wraps to the first.
        assertSame(songs[2], playlist.getPreviousSong());
        assertSame(songs[0], playlist.getNextSong());
        assertSame(songs[1], playlist.getNextSong());
        // üres listán a visszalépés után is az első új elem az aktuális
        playlist.clear();
        // On an empty list previous returns null, and the first item added afterwards becomes
        // current.
        assertEquals(null, playlist.getPreviousSong());
        playlist.add(songs[0]);
        assertSame(songs[0], playlist.getCurrentSong());
    }

    @Test
    public void removeBeforeTheCurrentItemKeepsTheCurrentSong() {
        // Selects item 3 as the current one.
        playlist.getSong(3);
        int version = playlist.getVersion();
        // Removing an item before the current one keeps the current song and raises the version
        // once; a failed remove leaves the version unchanged.
        assertTrue(playlist.remove(1));
        assertSame(songs[2], playlist.getCurrentSong());
        assertEquals(version + 1, playlist.getVersion());
        assertFalse(playlist.remove(1));
        assertEquals(version + 1, playlist.getVersion());
    }

    @Test
    public void swapMovesTheCurrentItemAndAnUnknownIdChangesNothing() {
        playlist.getSong(1);
        // An unknown id makes swap return false and leaves the order unchanged.
        assertFalse(playlist.swap(1, 9));
        assertEquals(1, playlist.getAll()[0].getId());
        assertTrue(playlist.swap(1, 3));
        assertArrayEquals(new int[] {3, 2, 1}, new int[] {playlist.getAll()[0].getId(),
                playlist.getAll()[1].getId(), playlist.getAll()[2].getId()});
        // az aktuális elem a helyére megy, a következő utána jön
        assertEquals(1, playlist.getCurrentPlaylistItem().getId());
        // The current item 1 is now last, so next wraps to the first position, item 3, whose song
        // is songs[2].
        assertSame(songs[2], playlist.getNextSong());
        // Swapping also keeps the current item current: it is item 3 before and after.
        assertTrue(playlist.swap(2, 3));
        assertEquals(3, playlist.getCurrentPlaylistItem().getId());
    }

    @Test
    public void randomModeGoesBackThroughItsHistory() {
        playlist.setRandomMode(true);
        playlist.getSong(2);
        playlist.getNextSong();
        // In random mode, previous returns the song played before, from the history.
        assertSame(songs[1], playlist.getPreviousSong());
        playlist.getNextSong();
        playlist.setRandomMode(false);
        // Turning random mode off clears the history, so after it is turned back on previous has
        // nothing to return.
        playlist.setRandomMode(true);
        // a kikapcsolás törölte az előzményeket
        assertEquals(null, playlist.getPreviousSong());
    }
}
