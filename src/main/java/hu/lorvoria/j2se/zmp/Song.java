package hu.lorvoria.j2se.zmp;

/**
 * Egy számot leíró objektum
 */
public class Song {

    /** Azonosító */
    private int id;
    /** A zene teljes helyének sztringje */
    private String filename = "";
    /** Az előadó neve */
    private String artist = "";
    /** A szám címe */
    private String title = "";
    /** Az album, amiben ez a szám megtalálható */
    private String album = "";
    /** Hányadik szám az albumban */
    private String track = "";
    /** Az album dátuma */
    private String year = "";
    /** A szám műfaja */
    private String genre = "";
    /** A szám hossza mlpséodpercekben */
    private int length = 0;

    /**
     * Konstruktor
     */
    public Song() { }

    /**
     * Konstruktor
     * @param filename A zene teljes helyének sztringje
     * @param artist Az előadó neve
     * @param title A szám címe
     * @param album Az album amiben ez a szám megtalálható
     * @param track Hányadik szám az albumban
     * @param year Az album dátuma
     * @param genre A szám műfaja
     * @param length A szám hossza mlpséodpercekben
     */
    public Song(String filename,
            String artist,
            String title,
            String album,
            String track,
            String year,
            String genre,
            int length) {
        this();
        // Every text field goes through escapeString, so a null argument throws
        // NullPointerException and no field is ever null.
        this.filename = escapeString(filename);
        this.artist = escapeString(artist);
        this.title = escapeString(title);
        this.album = escapeString(album);
        this.track = escapeString(track);
        this.year = escapeString(year);
        this.genre = escapeString(genre);
        this.length = length;
    }

    /**
     * Konstruktor
     * @param id A zene azonosítója
     * @param filename A zene teljes helyének sztringje
     * @param artist Az előadó neve
     * @param title A szám címe
     * @param album Az album amiben ez a szám megtalálható
     * @param track Hányadik szám az albumban
     * @param year Az album dátuma
     * @param genre A szám műfaja
     * @param length A szám hossza mlpséodpercekben
     */
    public Song(int id,
            String filename,
            String artist,
            String title,
            String album,
            String track,
            String year,
            String genre,
            int length) {
        // The delegated constructor leaves id at 0, so it is set only afterwards.
        this(filename, artist, title, album, track, year, genre, length);
        this.id = id;
    }

    /*
     * Konstruktor
     * @param song A bemásolandó zene példánya
     */
    public Song(Song song) {
        // The copied values pass through escapeString again, which changes nothing because
        // escaping twice gives the same result as once.
        this(song.getId(),
                song.getFilename(),
                song.getArtist(),
                song.getTitle(),
                song.getAlbum(),
                song.getTrack(),
                song.getYear(),
                song.getGenre(),
                song.getLength());
    }

    /**
     * Az azonosító lekérdezése
     * @return Az azonosító
     */
    public int getId() {
        return this.id;
    }

    /**
     * Az azonosító beállítása
     * @param id Az új azonosító
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * A zene teljes helyének sztringjének lekérdezése
     * @return A zene teljes helyének sztringje
     */
    public String getFilename() {
        return this.filename;
    }

    /**
     * A zene teljes helyének sztringjének beállítása
     * @param filename Az új fájlnév
     */
    public void setFilename(String filename) {
        this.filename = escapeString(filename);
    }

    /**
     * Az előadó nevének lekérdezése
     * @return Az előadó neve
     */
    public String getArtist() {
        return this.artist;
    }

    /**
     * Az előadó neve beállítása
     * @param artist Az új előadó neve
     */
    public void setArtist(String artist) {
        this.artist = escapeString(artist);
    }

    /**
     * A szám címének lekérdezése
     * @return A szám címe
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * A szám címe beállítása
     * @param title Az új cím
     */
    public void setTitle(String title) {
        this.title = escapeString(title);
    }

    /**
     * Az album nevének lekérdezése
     *
     * @return Az album neve
     */
    public String getAlbum() {
        return this.album;
    }

    /**
     * Az album neve beállítása
     * @param album Az új album neve
     */
    public void setAlbum(String album) {
        this.album = escapeString(album);
    }

    /**
     * Az album évének lekérdezése
     * @return Az album éve
     */
    public String getYear() {
        return this.year;
    }

    /**
     * Az album évének beállítása
     * @param year Az új év
     */
    public void setYear(String year) {
        this.year = escapeString(year);
    }

    /**
     * A műfaj lekérdezése
     * @return A műfaj
     */
    public String getGenre() {
        return this.genre;
    }

    /**
     * A műfaj beállítása
     * @param genre Az új műfaj
     */
    public void setGenre(String genre) {
        this.genre = escapeString(genre);
    }

    /**
     * A szám sorszámának lekérdezése az albumban
     * @return A szám sorszáma az albumban
     */
    public String getTrack() {
        return this.track;
    }

    /**
     * A szám sorszámának beállítása az albumban
     * @param track Az új sorszám
     */
    public void setTrack(String track) {
        this.track = escapeString(track);
    }

    /**
     * A szám hossza mlpsec-ben megadva
     * @return A szám hossza
     */
    public int getLength() {
        return this.length;
    }

    /**
     * A szám hosszának beállítása
     * @param length Az új hossz
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Replaces each tab and line feed with a space, then trims the ends. For example, " a\tb\n"
     * becomes "a b". Interior carriage returns are kept.
     */
    private static String escapeString(String str) {
        //TODO Escape /' - ra is
        return str.replace("\t", " ").replace("\n", " ").trim();
    }

    @Override
    public String toString() {
        // Each field is put in brackets in a fixed order, e.g. a default Song prints
        // "[0][][][][][][][][0]".
        return "[" + getId() + "]"
                + "[" + getFilename() + "]"
                + "[" + getArtist() + "]"
                + "[" + getTitle() + "]"
                + "[" + getAlbum() + "]"
                + "[" + getTrack() + "]"
                + "[" + getYear() + "]"
                + "[" + getGenre() + "]"
                + "[" + getLength() + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Song) {
            Song s = (Song) o;
            // Only filename and id decide equality, so songs that differ only in tags or length
            // are equal.
            if (this.filename.equals(s.getFilename()) && (this.id == s.getId())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + this.id;
        // Uses the same two fields as equals, so equal songs hash alike. For id 0 and filename "":
        // 67*7+0 = 469, then 67*469+0 = 31423.
        hash = 67 * hash + (this.filename != null ? this.filename.hashCode() : 0);
        return hash;
    }
}
