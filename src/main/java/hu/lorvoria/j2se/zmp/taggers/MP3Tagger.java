/*
 * Fills a Song's tag fields from the MP3 file the song names, using the de.vdheide MP3 library.
 * Each tag is read on its own, so a damaged frame leaves only that field unset. Any failure while
 * opening or parsing the file becomes a Hiba carrying the exception type name and the song's text
 * form.
 */
package hu.lorvoria.j2se.zmp.taggers;

import de.vdheide.mp3.FrameDamagedException;
import de.vdheide.mp3.ID3v2DecompressionException;
import de.vdheide.mp3.ID3v2IllegalVersionException;
import de.vdheide.mp3.ID3v2WrongCRCException;
import de.vdheide.mp3.MP3File;
import de.vdheide.mp3.NoMP3FrameException;

import hu.lorvoria.j2se.zmp.Hiba;
import hu.lorvoria.j2se.zmp.Song;

import java.io.IOException;

/**
 * ZMP projekt - MP3Tagger
 *
 */
public final class MP3Tagger {


   /**
    * Kitolti a szam adatait az MP3 fajl tagjeibol
    *
    * @param song
    * @throws Hiba ha a fajl nem olvashato
    */
    public static void tagSong(Song song) throws Hiba {
        try {
            // If this constructor throws, no setter below has run, so the song keeps its previous
            // values.
            MP3File mp3file = new MP3File(song.getFilename());

            // A serult frame-eket kihagyjuk
            try { song.setArtist(mp3file.getArtist().getTextContent()); } catch(FrameDamagedException ex) { }
            try { song.setTitle(mp3file.getTitle().getTextContent()); } catch(FrameDamagedException ex) { }
            try { song.setAlbum(mp3file.getAlbum().getTextContent()); } catch(FrameDamagedException ex) { }
            try { song.setTrack(mp3file.getTrack().getTextContent()); } catch(FrameDamagedException ex) { }
            try { song.setYear(mp3file.getYear().getTextContent()); } catch(FrameDamagedException ex) { }
            try { song.setGenre(mp3file.getGenre().getTextContent()); } catch(FrameDamagedException ex) { }
            // Unlike the tag reads, any exception here is swallowed, leaving the length unchanged.
            try { song.setLength((int) mp3file.getLength()); } catch(Exception ex) { }


        } catch(NoMP3FrameException ex) {
            throw new Hiba(ex.getMessage(), "NoMP3FrameException", song.toString());
        } catch(ID3v2DecompressionException ex) {
            throw new Hiba(ex.getMessage(), "ID3v2DecompressionException", song.toString());
        } catch(ID3v2IllegalVersionException ex) {
            throw new Hiba(ex.getMessage(), "ID3v2IllegalVersionException", song.toString());
        } catch(ID3v2WrongCRCException ex) {
            throw new Hiba(ex.getMessage(), "ID3v2WrongCRCException", song.toString());
        } catch(IOException ex) {
            throw new Hiba(ex.getMessage(), "IOException", song.toString());
        } catch(Exception ex) {
            // Anything not caught above, including runtime exceptions, is wrapped with the label
            // Exception.
            throw new Hiba(ex.getMessage(), "Exception", song.toString());
        }
    }

}
