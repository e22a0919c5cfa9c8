package hu.lorvoria.j2se.zmp.playlist;

import hu.lorvoria.j2se.zmp.Song;

/**
 * ZMP projekt - PlaylistItem
 * A playlist egy eleme: azonosito es a hozza tartozo szam.
 * Ket elem egyenlo, ha az azonositojuk egyenlo.
 */
public class PlaylistItem {

    /** Az elem azonositoja a playlistben */
    private int id;

    /** A szam */
    private Song song;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Song getSong() {
        return this.song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof PlaylistItem) && ((PlaylistItem) o).getId() == this.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
