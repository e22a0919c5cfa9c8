/*
 * Replacement for the de.vdheide.mp3 tag library, which no registry serves:
 * only what zmp calls, handing the work on to mp3agic.
 */
package de.vdheide.mp3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.IOException;
import java.util.function.Function;

/** An MP3 file's tags and playing time, read by mp3agic. */
public class MP3File {

    private final Mp3File mp3;

    public MP3File(String filename) throws IOException, NoMP3FrameException, ID3v2WrongCRCException,
            ID3v2DecompressionException, ID3v2IllegalVersionException {
        try {
            mp3 = new Mp3File(filename);
        } catch (InvalidDataException | IllegalArgumentException ex) {
            // mp3agic: IllegalArgumentException for a file shorter than an ID3v1 tag
            throw new NoMP3FrameException(ex.getMessage());
        } catch (UnsupportedTagException ex) {
            throw new ID3v2IllegalVersionException(ex.getMessage());
        }
    }

    public TagContent getArtist() throws FrameDamagedException {
        return field(ID3v1::getArtist);
    }

    public TagContent getTitle() throws FrameDamagedException {
        return field(ID3v1::getTitle);
    }

    public TagContent getAlbum() throws FrameDamagedException {
        return field(ID3v1::getAlbum);
    }

    public TagContent getTrack() throws FrameDamagedException {
        return field(ID3v1::getTrack);
    }

    public TagContent getYear() throws FrameDamagedException {
        return field(ID3v1::getYear);
    }

    public TagContent getGenre() throws FrameDamagedException {
        return field(ID3v1::getGenreDescription);
    }

    /** The playing time in whole seconds. */
    public long getLength() {
        return mp3.getLengthInSeconds();
    }

    /** A field from the ID3v2 tag, else from the ID3v1 tag. */
    private TagContent field(Function<ID3v1, String> getter) throws FrameDamagedException {
        String text = mp3.hasId3v2Tag() ? getter.apply(mp3.getId3v2Tag()) : null;
        if ((text == null || text.isEmpty()) && mp3.hasId3v1Tag()) {
            text = getter.apply(mp3.getId3v1Tag());
        }
        if (text == null || text.isEmpty()) {
            throw new FrameDamagedException("no such field");
        }
        return new TagContent(text);
    }
}
