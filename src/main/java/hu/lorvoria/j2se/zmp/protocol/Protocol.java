/*
 * Declares the command set a server implements. Each command has a String constant whose value is
 * spelled like its name, and a method of the same name that takes the command's arguments as a
 * String array and returns a Message. Constants and methods can share identifiers because Java
 * keeps fields and methods in separate namespaces.
 */
package hu.lorvoria.j2se.zmp.protocol;

import hu.lorvoria.j2se.zmp.Message;

/**
 *
 * Ezaz interfesz a kliens parancsait tartalmazza, amit a szerver minden
 * esetben implementál, ezzel egysíteve a formátumot.
 * 
 */
public interface Protocol {

    /** Könnyebben olvastható konstansok a commandokhoz */
    final String playlist = "playlist";
    /**
     * Interface fields are implicitly public, static and final, so each of these is a shared
     * compile-time constant matching the handler method of the same name.
     */
    final String plsver = "plsver";
    final String clear = "clear";
    final String add = "add";
    final String add_album = "add_album";
    final String add_artist = "add_artist";
    final String remove = "remove";
    final String swap = "swap";
    final String plsinfo = "plsinfo";
    final String artists = "artists";
    final String albums = "albums";
    final String songs = "songs";
    final String play = "play";
    final String pause = "pause";
    final String stop = "stop";
    final String prev = "prev";
    final String next = "next";
    final String random = "random";
    final String repeat = "repeat";
    final String ping = "ping";
    final String close = "close";
    final String shutdown = "shutdown";
    final String stats = "stats";
    final String status = "status";
    final String albumart = "albumart";

    // Playlist-es parancsok
    public Message playlist(String args[]);
    /**
     * Every handler gets the raw argument array, and the interface sets no rule on how many
     * arguments arrive or what they mean.
     */
    public Message plsver(String args[]);
    public Message clear(String args[]);
    public Message add(String args[]);
    public Message add_album(String args[]);
    public Message add_artist(String args[]);
    public Message remove(String args[]);
    public Message swap(String args[]);
    public Message plsinfo(String args[]);

    // Válogatás
    public Message artists(String args[]);
    public Message albums(String args[]);
    public Message songs(String args[]);

    // Lejátszás
    public Message play(String args[]);
    public Message pause(String args[]);
    public Message stop(String args[]);
    public Message prev(String args[]);
    public Message next(String args[]);
    public Message random(String args[]);
    public Message repeat(String args[]);

    // Rendszer
    public Message ping(String args[]);
    public Message close(String args[]);
    public Message shutdown(String args[]);
    public Message stats(String args[]);
    public Message status(String args[]);
    public Message albumart(String args[]);

}
