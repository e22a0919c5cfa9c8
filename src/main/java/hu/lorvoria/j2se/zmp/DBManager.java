/*
 * Opens an embedded H2 database over JDBC, creates the music schema with its songs, update_errors
 * and playlist tables if they are missing, and offers insert, delete and query helpers over them.
 * connect must succeed before any other method is called, because every helper uses the shared
 * conn and stmt fields, which are null until then and are set back to null by disconnect. Text
 * values are cut to the column widths configured in Settings before they are inserted, so they fit
 * the declared varchar sizes. Every SQLException is printed to standard error and swallowed, so
 * callers get empty arrays, zero counts or null instead of an exception.
 */
package hu.lorvoria.j2se.zmp;

import hu.lorvoria.j2se.zmp.playlist.PlaylistItem;

import java.awt.EventQueue;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Kapcsolódik az adatbázishoz, a programhoz szükséges táblák létrehozásáért
 * felelős. Adatbázisműveletekre használható.
 * 
 */
public class DBManager {

    /** Kapcsolat. */
    private Connection conn;
    /** Statement. */
    private Statement stmt;
    /** Kapcsolódott-e? */
    private boolean connected = false;

    /** Kapcsolódás. */
    public void connect() {

        // A second call while connected does nothing. After a failed attempt connected stays
        // false, so a later call tries again from the start.
        if(!isConnected()) {
            try {
                // Loads the H2 driver class. If the library is absent, the ClassNotFoundException
                // is caught below and the manager stays disconnected, which Main treats as fatal.
                Class.forName("org.h2.Driver");
                // The URL is "jdbc:h2:" followed by Settings.databasePath, and the credentials
                // also come from Settings.
                conn = DriverManager.getConnection(
                        "jdbc:h2:" + Settings.databasePath, 
                        Settings.databaseUser,
                        Settings.databasePassword);
                // This one Statement is reused by the DDL below, by every helper that runs plain
                // SQL, and by QueryForm. Under JDBC, executing a new query on a Statement closes
                // any ResultSet it returned earlier.
                stmt = conn.createStatement();
                // The schema is created first and then made current, so the unqualified table
                // names used by the helpers ("songs", "playlist", "update_errors") resolve to
                // music.
                stmt.execute("create schema if not exists music");
                stmt.execute("set schema music");
                // Dalok
                stmt.execute(
                    "create table if not exists music.songs ( "+
                    "id int auto_increment(1, 1) primary key, "+
                    "filename varchar(" + Settings.filename_length + 
                        ") unique, "+
                    "artist varchar_ignorecase(" + 
                        Settings.artist_length + ") default '', "+
                    "title varchar_ignorecase(" + 
                        Settings.title_length+") default '', "+
                    "album varchar_ignorecase(" + 
                        Settings.album_length+") default '', "+
                    "track varchar_ignorecase(" + 
                        Settings.track_length + ") default '', "+
                    "year varchar_ignorecase(" + 
                        Settings.year_length+") default '', "+
                    "genre varchar_ignorecase(" + 
                        Settings.genre_length+") default '', "+
                    "length int default 0 "+
                    ")"
                    );
                // Hibák
                stmt.execute(
                        "create table if not exists music.update_errors ( "+
                        "message varchar(1024) default '', "+
                        "type varchar(1024) default '', "+
                        "description varchar(1024) default '' "+
                        ")"
                        );
                // Lejátszólista
                stmt.execute("create table if not exists music.playlist ("+
                    "id int, "+ // sorszám
                    "songid int "+ // song.id
                    ")"
                    );
                
                // Set only after all three tables exist. An SQLException anywhere above leaves the
                // flag false.
                connected = true;
                // Lekérdező ablak
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        // The query window is handed the same connection and statement, and it is
                        // created on the Swing event thread. One window opens on each successful
                        // connect.
                        new QueryForm(conn, stmt).setVisible(true);
                    }
                });
            }
            catch(ClassNotFoundException cnfe) {
                cnfe.printStackTrace(System.err);
            }
            catch (SQLException sqle) {
                sqle.printStackTrace(System.err);
            }
        }
    }

    /**
     * Csatlakozva van-e?
     * @return Csatlakozva van-e?
     */
    public boolean isConnected() {
        return(connected);
    }

    /** Lecsatlakozás.*/
    public void disconnect() {
        // Does nothing when not connected.
        if(isConnected()) {
            try {
                // "shutdown" is an H2 command that closes the database itself. The statement and
                // connection are closed after it, and the finally block clears the fields even if
                // any of these steps fail, so the next connect starts fresh.
                stmt.execute("shutdown");
                stmt.close();
                conn.close();
            } catch(SQLException sqle){
                sqle.printStackTrace(System.err);
            } finally {
                connected = false;
                conn = null;
                stmt = null;
            }
        }
    }

    /**
     * Null becomes an empty string, strings no longer than maxLength are returned unchanged, and
     * longer ones are cut. For example, limit("abcdef", 4) returns "abcd".
     */
    private static String limit(String str, int maxLength) {
        if(str==null) return(new String());
        if(str.length()<=maxLength) return(str);
        return(str.substring(0, maxLength));
    }
    
    public void clearSongs() {
        try {
            // Removes every song row. Playlist rows are not touched, and getPlaylist's inner join
            // skips entries whose songid no longer matches a song.
            stmt.execute("delete from songs");
        } catch (SQLException sqle) {
            sqle.printStackTrace(System.err);
        }
    }
    
    public void clearUpdateErrors() {
        try {
            // Empties the error log. Main.updateDb calls this together with clearSongs before each
            // rescan.
            stmt.execute("delete from update_errors");
        } catch (SQLException sqle) {
            sqle.printStackTrace(System.err);
        }
    }    
    
    /**
     * Hozzáad egy dalt az adatbázishoz.
     * @param song Dal.
     */
    public void addSong(Song song) {
        try {
            // id is left out of the insert, so the auto_increment column assigns it.
            PreparedStatement pstmt = conn.prepareStatement(
                "insert into songs "+
                "(filename, artist, title, album, track, year, genre, length) values "+
                "( ?, ?, ?, ?, ?, ?, ?, ? )");
            // Each text field is cut to its column width, and a null tag value is stored as an
            // empty string rather than NULL.
            pstmt.setString(1, limit(song.getFilename(), Settings.filename_length));
            pstmt.setString(2, limit(song.getArtist(), Settings.artist_length));
            pstmt.setString(3, limit(song.getTitle(), Settings.title_length));
            pstmt.setString(4, limit(song.getAlbum(), Settings.album_length));
            pstmt.setString(5, limit(song.getTrack(), Settings.track_length));
            pstmt.setString(6, limit(song.getYear(), Settings.year_length));
            pstmt.setString(7, limit(song.getGenre(), Settings.genre_length));
            pstmt.setInt(8, song.getLength());
            pstmt.executeUpdate();
            pstmt.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace(System.err);
        }
    }

    /**
     * Hozzáadja az apható dal hibáknál keletkezett hibákat.
     * @param hiba Hiba.
     */
    public void addHiba(Hiba hiba) {
        try {
            // All three fields are cut to 1024 characters, matching the varchar(1024) columns of
            // update_errors.
            PreparedStatement pstmt = conn.prepareStatement(
                "insert into update_errors "+
                "(message, type, description) values "+
                "( ?, ?, ? )");
            pstmt.setString(1, limit(hiba._message, 1024));
            pstmt.setString(2, limit(hiba._type, 1024));
            pstmt.setString(3, limit(hiba._description, 1024));
            pstmt.executeUpdate();
            pstmt.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace(System.err);
        }
    }

    /**
     * Elmenti az adatbázisba a lejátszó listát.
     * @param playlist Lejátszólista.
     */
    public void savePlaylist(PlaylistItem[] playlist) {
        try {
            // The stored playlist is replaced as a whole: all rows are deleted first, then one row
            // is inserted per item. If the delete fails, the outer catch skips every insert. An
            // empty array leaves the table empty.
            stmt.execute("delete from playlist");
            for(PlaylistItem item: playlist) {
                // Each insert has its own try, so a failing item is reported and the remaining
                // items are still saved.
                try {
                    PreparedStatement pstmt = conn.prepareStatement(
                            "insert into playlist "+
                            "(id, songid) values "+
                            "( ?, ? )");
                    // The item's id is stored as its sequence number, and songid must be the id of
                    // a row in songs.
                    pstmt.setInt(1, item.getId());
                    pstmt.setInt(2, item.getSong().getId());
                    pstmt.executeUpdate();
                    pstmt.close();
                } catch (SQLException sqle) {
                    sqle.printStackTrace(System.err);
                }
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace(System.err);
        }
    }

    /**
     * Lekéri az adatbázisból az utolsó lejátszó listát.
     * @return Utolsó lejátszólista.
     */
    public PlaylistItem[] getPlaylist() {
        Vector<PlaylistItem> v = new Vector<PlaylistItem>();
        try {
            // playlist.id is aliased to num so it does not clash with songs.id. The query has no
            // order by, so items come back in whatever order the database returns the joined rows,
            // not necessarily by num.
            PreparedStatement pstmt = conn.prepareStatement(
                    "select playlist.id as num, songs.* "+
                    "from playlist "+
                    "join songs on songs.id=playlist.songid");
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()) {
                PlaylistItem item = new PlaylistItem();
                item.setId(rs.getInt("num"));
                // Columns are read by their table-qualified names from the join.
                item.setSong(new Song(
                        rs.getInt("songs.id"),
                        rs.getString("songs.filename"),
                        rs.getString("songs.artist"),
                        rs.getString("songs.title"),
                        rs.getString("songs.album"),
                        rs.getString("songs.track"),
                        rs.getString("songs.year"),
                        rs.getString("songs.genre"),
                        rs.getInt("songs.length")));
                v.addElement(item);
            }
            rs.close();
            pstmt.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace(System.err);
        }
        // The zero-length array only gives toArray its element type, and toArray allocates a
        // correctly sized result. If an error occurs mid-read, the items collected before it are
        // still returned.
        PlaylistItem[] array = new PlaylistItem[0];
        return(v.toArray(array));
    }

    /**
     * Előadókat ad vissza.
     * @return Előadók.
     */
    public String[] getArtists() {
        Vector<String> v = new Vector<String>();
        try {
            // Grouping yields one row per distinct artist, sorted. Because the column is
            // varchar_ignorecase, names differing only in letter case fall into one group, and
            // songs without an artist appear as one empty-string entry.
            ResultSet rs = stmt.executeQuery("select artist from songs group by artist order by artist");
            while(rs.next()) {
                v.addElement(rs.getString(1));
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace(System.err);
        }
        String[] array = new String[0];
        return(v.toArray(array));
    }
    
    /**
     * Statisztika: az előadók, az (előadónkénti) albumok és a dalok száma.
     * @return Előadók, albumok, dalok száma.
     */
    public int[] getStats() {
        // Entries stay 0 if the query fails, so an error returns {0, 0, 0}.
        int[] counts = new int[3];
        try {
            // The query returns one row: distinct artists, distinct artist and album pairs counted
            // through a derived table, and total songs. For example, two artists who each have an
            // album named "Live" give an album count of 2, not 1.
            ResultSet rs = stmt.executeQuery("select count(distinct artist), "+
                    "(select count(*) from (select artist, album from songs group by artist, album)), "+
                    "count(*) from songs");
            if(rs.next()) {
                for(int i=0; i<3; i++) {
                    counts[i] = rs.getInt(i+1);
                }
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace(System.err);
        }
        return(counts);
    }

    /**
     * Előadoz albumok neveit adja vissza.
     * @param artist Előadó.
     * @return Albumok.
     */
    public String[] getAlbums(String artist) {
        Vector<String> v = new Vector<String>();
        try {
            // The match is exact apart from letter case, because artist is varchar_ignorecase.
            // Each album name appears once, sorted.
            PreparedStatement pstmt = conn.prepareStatement("select album from songs where artist = ? group by album order by album");
            pstmt.setString(1, artist);
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()) {
                v.addElement(rs.getString(1));
            }
            rs.close();
            pstmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace(System.err);
        }
        String[] array = new String[0];
        return(v.toArray(array));
    }
    
    /**
     * Egy dalt ad vissza.
     * @param songId Dal azonosítója.
     * @return Dal.
     */
    public Song getSong(int songId) {
        // Stays null when no row has this id. Since id is the primary key, at most one row can
        // match.
        Song song = null;
        try {
            PreparedStatement pstmt = conn.prepareStatement(
                "select * from songs where id = ? ");
            pstmt.setInt(1, songId);
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()) {
                song = new Song(
                        rs.getInt("id"), 
                        rs.getString("filename"),
                        rs.getString("artist"),
                        rs.getString("title"),
                        rs.getString("album"),
                        rs.getString("track"),
                        rs.getString("year"),
                        rs.getString("genre"),
                        rs.getInt("length")
                        );
            }
            rs.close();
            pstmt.close();
        }  catch (SQLException ex) {
            ex.printStackTrace(System.err);
        }
        return(song);
    }
    
    /**
     * Előadó albumából származó dalokat adja vissza.
     * @param artist Előadó.
     * @param album Album.
     * @return Dalok.
     */
    public Song[] getSongs(String artist, String album) {
        Vector<Song> v = new Vector<Song>();
        try {
            PreparedStatement pstmt = conn.prepareStatement(
                "select * from songs where artist = ? and album = ? order by id");
            pstmt.setString(1, artist);
            pstmt.setString(2, album);
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()) {
                Song song = new Song(
                        rs.getInt("id"), 
                        rs.getString("filename"),
                        rs.getString("artist"),
                        rs.getString("title"),
                        rs.getString("album"),
                        rs.getString("track"),
                        rs.getString("year"),
                        rs.getString("genre"),
                        rs.getInt("length")
                        );
                v.addElement(song);
            }
            rs.close();
            pstmt.close();
        } catch (SQLException ex) {
            ex.printStackTrace(System.err);
        }
        // Returns an empty array when the artist and album pair has no songs.
        Song[] array = new Song[0];
        return(v.toArray(array));
    }
}
