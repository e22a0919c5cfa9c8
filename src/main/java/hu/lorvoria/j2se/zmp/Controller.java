/*
 * Turns each message a client sends into a text command, runs the ProtocolImpl method of the same
 * name by reflection, and queues the reply on that client under the request's id. The database
 * manager, playlist and player are static, so every Controller, and thus every client, reads and
 * changes the same playlist and playback state. The playlist is loaded from the database once,
 * when the class is initialised. One Controller is created per ClientThread; it attaches a handler
 * to that client and a listener to the shared player. A command returning null, such as close or
 * shutdown, sends no reply.
 */
package hu.lorvoria.j2se.zmp;

import hu.lorvoria.j2se.zmp.player.Player;
import hu.lorvoria.j2se.zmp.player.PlayerEvent;
import hu.lorvoria.j2se.zmp.player.PlayerListener;
import hu.lorvoria.j2se.zmp.playlist.Playlist;
import hu.lorvoria.j2se.zmp.playlist.PlaylistItem;
import hu.lorvoria.j2se.zmp.protocol.Protocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Controller {
    /**
     * Static initialisers and the static block run in textual order, so dbman and plist already
     * exist when the block below fills the playlist.
     */
    private static DBManager dbman = Main.getDBManager();
    private static Playlist plist = new Playlist();
    private static Player player = new Player(plist);

    static {
        Controller.plist.setAll(Controller.dbman.getPlaylist());
    }

    private ClientThread client;
    private ProtocolImpl protImpl;
    private ClientThreadEventHandler cteh;
    private PlayerEventHandler peh;

    /**
     * Each new Controller adds one more listener to the shared player.
     */
    public Controller(ClientThread client) {
        this.client = client;

        this.protImpl = new ProtocolImpl();

        this.cteh = new ClientThreadEventHandler();
        this.peh = new PlayerEventHandler();

        this.client.addClientThreadListener(this.cteh);
        Controller.player.addPlayerListener(this.peh);
    }

    /**
     * Runs on the ClientThread that parsed the message, inside its fireMessageReceived call.
     */
    private class ClientThreadEventHandler implements ClientThreadListener {

        @Override
        public void messageReceived(ClientThreadEvent evt) {
            Message message = evt.getMessage();
            // The request id is kept so the reply header carries the same id, letting the client
            // match replies to requests.
            int msgId = message.getMessageHeader().getId();
            // The payload is decoded with the platform default charset; the Command's name selects
            // the handler and its arguments are passed to it.
            final Command cmd = new Command(new String(message.getData()));
            System.out.println(cmd.getCommand());
            for (String s: cmd.getArguments()){
                System.out.println(s);
            }
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    Message response = null;
                    boolean commandFound = false;
                    // dispatch to the ProtocolImpl method named after the command
                    Method[] methods = protImpl.getClass().getDeclaredMethods();
                    for (Method method : methods) {
                        // A method qualifies only if it has the command's exact name, returns
                        // Message and takes a single String[] parameter; for example "add 12"
                        // selects add with the argument array ["12"].
                        if (method.getName().equals(cmd.getCommand()) && method.getReturnType().equals(Message.class) && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].equals(String[].class)) {
                            try {
                                // The argument array is wrapped in an Object[] so invoke passes it
                                // as the one parameter instead of spreading it as varargs.
                                response = (Message) method.invoke(protImpl, new Object[]{cmd.getArguments()});
                                commandFound = true;
                            } catch (IllegalAccessException ex) {
                                ex.printStackTrace(System.err);
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace(System.err);
                            } catch (InvocationTargetException ex) {
                                ex.printStackTrace(System.err);
                            }
                            // The search stops at the first match even if invoke threw;
                            // commandFound then stays false, so for example an exception inside a
                            // handler answers ERR_UNKNOWN_COMMAND.
                            break;
                        }
                    }
                    methods = null;
                    if (!commandFound) {
                        response = Message.ERR_UNKNOWN_COMMAND;
                        response.getMessageHeader().setId(msgId);
                    }

                    // A null reply, from close or shutdown, sends nothing.
                    if (response != null) {
                        if (client != null) {
                            // A fresh header with the request id and the payload length is built,
                            // so shared reply constants such as Message.OK keep their own headers.
                            response = new Message(new MessageHeader(msgId, response.getData().length), response.getData());
                            client.sendMessage(response);
                        }
                    }
                }
            };

            // run on the client thread, so its commands run one by one, in order
            r.run();

        }
    }

    /**
     * Player events are received but not acted on.
     */
    private class PlayerEventHandler implements PlayerListener {
        @Override
        public void playerEventOccurred(PlayerEvent evt) {
        }
    }

    /**
     * Each public method is one protocol command, named as the client sends it; it returns the
     * reply Message, or null for no reply.
     */
    private class ProtocolImpl implements Protocol {

        @Override
        public Message playlist(String[] args) {
            System.out.println("playlist");
            // Builds one line per playlist item: item id, artist, title, album, track and length,
            // separated by tabs. trim removes the final newline, and an empty playlist gives empty
            // text.
            PlaylistItem[] plsItems = Controller.plist.getAll();
            String msgText = "";
            for (PlaylistItem plsItem : plsItems) {
                int id = plsItem.getId();
                Song song = plsItem.getSong();
                msgText += id + "\t";
                msgText += song.getArtist() + "\t";
                msgText += song.getTitle() + "\t";
                msgText += song.getAlbum() + "\t";
                msgText += song.getTrack() + "\t";
                msgText += song.getLength();
                msgText += "\n";
            }
            return new Message(msgText.trim());
        }

        @Override
        public Message plsver(String[] args) {
            System.out.println("plsver");
            int playlistVersion = Controller.plist.getVersion();
            return new Message("plsver=" + playlistVersion);
        }

        @Override
        public Message clear(String[] args) {
            System.out.println("clear");
            Controller.plist.clear();
            return Message.OK;
        }

        @Override
        public Message add(String[] args) {
            System.out.println("add");
            // Takes exactly one argument, a database song id; a non-numeric id or one with no song
            // gives ERR_BAD_ARG, and any other argument count gives ERR_NEED_ARG.
            if (args.length == 1) {
                try {
                    int songId = Integer.parseInt(args[0]);
                    Song song = Controller.dbman.getSong(songId);
                    if (song == null) {
                        throw new Exception("song not in database");
                    }
                    Controller.plist.add(song);
                    return Message.OK;
                } catch (Exception ex) {
                    return Message.ERR_BAD_ARG;
                }
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message add_album(String[] args) {
            System.out.println("add_album");
            // Adds every song that getSongs returns for the two arguments, in the returned order;
            // an empty result still answers OK.
            if (args.length == 2) {
                Song[] songs = Controller.dbman.getSongs(args[0], args[1]);
                for (Song song : songs) {
                    Controller.plist.add(song);
                }
                return Message.OK;
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message add_artist(String[] args) {
            System.out.println("add_artist");
            // Songs are added album by album in the order getAlbums returns them, so each album's
            // tracks stay together.
            if (args.length == 1) {
                String[] albums = Controller.dbman.getAlbums(args[0]);
                for (String album : albums) {
                    Song[] songs = Controller.dbman.getSongs(args[0], album);
                    for (Song song : songs) {
                        Controller.plist.add(song);
                    }
                }
                return Message.OK;
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message remove(String[] args) {
            System.out.println("remove");
            // The id is a playlist item id, as listed by playlist, not a song id; if
            // Playlist.remove returns false, the reply is ERR_BAD_ARG.
            if (args.length == 1) {
                try {
                    int id = Integer.parseInt(args[0]);
                    if (!Controller.plist.remove(id)) {
                        throw new Exception("item not in list");
                    }
                    return Message.OK;
                } catch (Exception ex) {
                    return Message.ERR_BAD_ARG;
                }
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message swap(String[] args) {
            System.out.println("swap");
            // Both ids are playlist item ids; a parse failure or a false result from Playlist.swap
            // gives ERR_BAD_ARG.
            if (args.length == 2) {
                try {
                    int id1 = Integer.parseInt(args[0]);
                    int id2 = Integer.parseInt(args[1]);
                    if (!Controller.plist.swap(id1, id2)) {
                        throw new Exception("item not in list");
                    }
                    return Message.OK;
                } catch (Exception ex) {
                    return Message.ERR_BAD_ARG;
                }
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message plsinfo(String[] args) {
            System.out.println("plsinfo");
            // The song is looked up by playlist item id, yet the first field of the reply is the
            // song's database id, unlike playlist, which lists item ids.
            if (args.length == 1) {
                try {
                    int itemId = Integer.parseInt(args[0]);
                    Song song = Controller.plist.getSong(itemId);
                    if (song == null) {
                        throw new Exception("item not in list");
                    }
                    String msgText = "";
                    msgText += song.getId() + "\t";
                    msgText += song.getArtist() + "\t";
                    msgText += song.getTitle() + "\t";
                    msgText += song.getAlbum() + "\t";
                    msgText += song.getTrack() + "\t";
                    msgText += song.getLength();
                    msgText += "\n";
                    return new Message(msgText.trim());
                } catch (Exception ex) {
                    return Message.ERR_BAD_ARG;
                }
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message artists(String[] args) {
            System.out.println("artists");
            // All artists on one tab-separated line; trim removes the trailing tab.
            String[] artists = Controller.dbman.getArtists();
            String msgText = "";
            for (String artist : artists) {
                msgText += artist + "\t";
            }
            return new Message(msgText.trim());
        }

        @Override
        public Message albums(String[] args) {
            System.out.println("albums");
            // Lists the albums for the one given argument on a single tab-separated line.
            if (args.length == 1) {
                String[] albums = Controller.dbman.getAlbums(args[0]);
                String msgText = "";
                for (String album : albums) {
                    msgText += album + "\t";
                }
                return new Message(msgText.trim());
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message songs(String[] args) {
            System.out.println("songs");
            // One tab-separated line per song in the same field order as plsinfo, starting with
            // the database song id.
            if (args.length == 2) {
                Song[] songs = Controller.dbman.getSongs(args[0], args[1]);
                String msgText = "";
                for (Song song : songs) {
                    msgText += song.getId() + "\t";
                    msgText += song.getArtist() + "\t";
                    msgText += song.getTitle() + "\t";
                    msgText += song.getAlbum() + "\t";
                    msgText += song.getTrack() + "\t";
                    msgText += song.getLength();
                    msgText += "\n";
                }
                return new Message(msgText.trim());
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message play(String[] args) {
            System.out.println("play");
            // One argument plays that playlist item. No argument plays the current song, or does
            // nothing if there is none, and still answers OK. Two or more arguments give
            // ERR_BAD_ARG, not ERR_NEED_ARG.
            if (args.length == 1) {
                try {
                    int id = Integer.parseInt(args[0]);
                    Song song = Controller.plist.getSong(id);
                    if (song == null) {
                        throw new Exception("item not in list");
                    }
                    Controller.player.play(song);
                    return Message.OK;
                } catch (Exception ex) {
                    return Message.ERR_BAD_ARG;
                }
            } else if (args.length == 0) {
                Song song = Controller.plist.getCurrentSong();
                if (song != null) {
                    Controller.player.play(song);
                    return Message.OK;
                } else {
                    return Message.OK;
                }
            }

            return Message.ERR_BAD_ARG;
        }

        @Override
        public Message pause(String[] args) {
            System.out.println("pause");
            Controller.player.pause();
            return Message.OK;
        }

        @Override
        public Message stop(String[] args) {
            System.out.println("stop");
            Controller.player.stop();
            return Message.OK;
        }

        /**
         * Moves to the previous song and plays it; with none available the reply is still OK.
         */
        @Override
        public Message prev(String[] args) {
            System.out.println("prev");
            Song song = Controller.plist.getPreviousSong();
            if (song != null) {
                Controller.player.play(song);
                return Message.OK;
            } else {
                return Message.OK;
            }
        }

        /**
         * Moves to the next song and plays it; with none available the reply is still OK.
         */
        @Override
        public Message next(String[] args) {
            System.out.println("next");
            Song song = Controller.plist.getNextSong();
            if (song != null) {
                Controller.player.play(song);
                return Message.OK;
            } else {
                return Message.OK;
            }
        }

        @Override
        public Message random(String[] args) {
            System.out.println("random");
            // The argument is lower-cased first, so "ON" and "On" are accepted as well; any other
            // word gives ERR_BAD_ARG.
            if (args.length == 1) {
                String arg = args[0].toLowerCase();
                if (arg.equals("on")) {
                    Controller.plist.setRandomMode(true);
                    return Message.OK;
                } else if (arg.equals("off")) {
                    Controller.plist.setRandomMode(false);
                    return Message.OK;
                } else {
                    return Message.ERR_BAD_ARG;
                }
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message repeat(String[] args) {
            System.out.println("repeat");
            // Takes the same case-insensitive on or off argument as random.
            if (args.length == 1) {
                String arg = args[0].toLowerCase();
                if (arg.equals("on")) {
                    Controller.plist.setRepeatMode(true);
                    return Message.OK;
                } else if (arg.equals("off")) {
                    Controller.plist.setRepeatMode(false);
                    return Message.OK;
                } else {
                    return Message.ERR_BAD_ARG;
                }
            } else {
                return Message.ERR_NEED_ARG;
            }
        }

        @Override
        public Message ping(String[] args) {
            System.out.println("ping");
            return Message.OK;
        }

        /**
         * Asks this client's thread to stop; returning null means no reply is sent before the
         * connection closes.
         */
        @Override
        public Message close(String[] args) {
            System.out.println("close");
            client.stopRequest();
            return null;
        }

        @Override
        public Message shutdown(String[] args) {
            System.out.println("shutdown");
            // Playback is aborted and the playlist saved before the application is shut down, so
            // the saved list is the one the static block loads on the next start.
            Controller.player.abort();
            Controller.dbman.savePlaylist(Controller.plist.getAll());
            client.stopRequest();
            Main.shutdown();
            return null;
        }

        @Override
        public Message stats(String[] args) {
            System.out.println("stats");
            // Indexes 0, 1 and 2 of getStats are reported as the artist, album and song counts.
            int[] counts = Controller.dbman.getStats();
            return new Message("artists\t" + counts[0] + "\nalbums\t" + counts[1] + "\nsongs\t" + counts[2]);
        }

        @Override
        public Message status(String[] args) {
            System.out.println("status");
            String msgText = "";
            // Reports one key-tab-value line each for repeat, random, plsver and state, plus a
            // song line with the current item id only when a current item exists; trim removes the
            // final newline.
            msgText += "repeat\t" + (Controller.plist.isRepeatModeEnabled() ? "on" : "off") + "\n";
            msgText += "random\t" + (Controller.plist.isRandomModeEnabled() ? "on" : "off") + "\n";
            msgText += "plsver\t" + Controller.plist.getVersion() + "\n";
            msgText += "state\t" + (Controller.player.isPlaying() ? "play" : "stop") + "\n";
            PlaylistItem plsItem = Controller.plist.getCurrentPlaylistItem();
            if (plsItem != null) {
                msgText += "song\t" + plsItem.getId() + "\n";
            }

            return new Message(msgText.trim());
        }

        @Override
        public Message albumart(String[] args) {
            System.out.println("albumart");
            // Width and height default to 130 and are overwritten in that order, so "albumart 200"
            // gives w=200, h=130, and a missing or non-numeric argument keeps the default from
            // that point on.
            int h = 130;
            int w = 130;
            try {
                w = Integer.parseInt(args[0]);
                h = Integer.parseInt(args[1]);
            } catch (Exception ex) {
            }
            Song song = Controller.plist.getCurrentSong();
            // Album art is returned only for the current song; with no current song the payload is
            // empty.
            if (song != null) {
                return new Message(AlbumArtProvider.getAlbumArt(song, w, h));
            } else {
                return new Message(new byte[]{});
            }
        }
    }
}
