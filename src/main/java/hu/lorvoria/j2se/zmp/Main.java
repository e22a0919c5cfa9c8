/*
 * Entry point of the program. With no argument it connects to the database, starts the server
 * thread and opens the client window. With an argument it prints the version, rescans the music
 * directory into the database, sends a shutdown message to a running instance, or prints help. The
 * database manager and server are static fields, so the static shutdown and getDBManager reach the
 * instance created by the constructor. A rescan empties the songs and error tables, then walks the
 * directory tree, tagging and inserting each .mp3 file.
 */
package hu.lorvoria.j2se.zmp;

import hu.lorvoria.j2se.zmp.client.NewJFrame;
import hu.lorvoria.j2se.zmp.taggers.MP3Tagger;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Main class.
 *
 */
public class Main {

    /** Adatbázis kezelő. */
    private static DBManager dbman;
    /** Szerver (bemeneti csatorna) példány. */
    private static ServerThread server;

    /**
     * Kapcsolódik az adatbázishoz és létrehozza a szervert. Ha az
     * adatbázishoz nem lehet kapcsolódni, a program kilép.
     */
    public Main() {
        // DB
        dbman = new DBManager();
        dbman.connect();
        // Nothing can work without the database, so the process exits with status 1.
        if(!dbman.isConnected()) {
            System.exit(1);
        }
        // Server
        server = new ServerThread();
    }

    /**
     * Indítás.
     */
    private void startServer() {
        // The server thread is started before the client window is queued on the Swing event
        // thread.
        server.start();
        // Kliens ablak
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new NewJFrame().setVisible(true);
            }
        });
    }

    /**
     * Adatbázis példány.
     * @return Dabase manager példány.
     */
    public static DBManager getDBManager() {
        return(dbman);
    }
    
    /**
     * Leáll.
     */
    public static void shutdown() {
        // Stops the server thread and its clients first, then closes the database.
        server.stopService();
        dbman.disconnect();
    }

    /**
     * Adatbázis frissítése.
     */
    public void updateDb() {
        long starttime = System.currentTimeMillis();
        // ürítésel
        dbman.clearUpdateErrors();
        dbman.clearSongs();
        list(new File(Settings.music_dir));
        long endtime = System.currentTimeMillis();
        // Converts to whole seconds. For example, 125400 ms gives time 125, min 2 and sec 5.
        long time = (endtime-starttime)/1000;
        int min = (int)(time / 60);
        int sec = (int)(time % 60);
        System.out.println("T: " + min + "m " + sec + "s");
    }
    
    private void list(File file) {
        if(file.isDirectory()) {
            File[] flist = file.listFiles();
            // listFiles returns null when the directory cannot be read, and that subtree is then
            // skipped.
            if(flist == null) return;
            for(int i=0; i<flist.length; i++)
                list(flist[i]);
        } else {
            // Mas nincs szar koterjesztes
            if(file.getName().toLowerCase().endsWith(".mp3")) {
                Song song = new Song();
                song.setFilename(file.getAbsolutePath());
                try {
                    MP3Tagger.tagSong(song); // taggeles
                } catch(Hiba ex) {
                    // A tagging failure is logged to update_errors, and the song is still inserted
                    // with whatever fields were set before the failure.
                    dbman.addHiba(ex);
                }
                dbman.addSong(song);
                song = null;
            }
        }
    }
    
    private void update() {
        Runnable r = new Runnable() {
            public void run() {
                Main.this.updateDb();
                // The rescan runs on its own thread and closes the database when it finishes. No
                // server is started in this mode.
                dbman.disconnect();
            }
        };
        Thread t = new Thread(r);
        t.start();
    }
    
    /**
     * Main.
     * @param args Arguments.
     */
    public static void main(String[] args) {
        if(args.length>0) {
            // The command is matched after trimming and lowercasing, and any unknown word prints
            // the help text.
            String s = args[0].trim().toLowerCase();
            if(s.equals("version")) {
                version();
            } else if(s.equals("update")) {
                new Main().update();
            } else if(s.equals("stop")) {
                stop();
            } else if(s.equals("help")) {
                help();
            } else {
                help();
            }
        } else {
            // fo szal
            new Main().startServer();
        }
    }
    
    private static void version() {
        System.out.println(Settings.name + " " + Settings.version);
    }
    
    private static void stop() {
       try {
           Socket so = new Socket(Settings.hostname, Settings.port);
           so.setSoTimeout(30000); // 1/2 perc
           OutputStream os = so.getOutputStream();
           Message message = new Message("shutdown");
           // The header is written before the data. For "shutdown" (8 bytes), createHeader pads
           // hex id 0 to two characters and hex length 8 to five, giving "0000008".
           os.write(message.getMessageHeader().getBytes());
           os.write(message.getData());
           os.flush();
           os.close();
           so.close();
        }
        catch(UnknownHostException uhe) {
           uhe.printStackTrace(System.err);
        } catch (SocketException se) {
            se.printStackTrace(System.err);
        } catch (IOException ioe) {
            ioe.printStackTrace(System.err);
        }
    }
    
    private static void help() {
        System.out.println("version - print version information");
        System.out.println("update  - update database then quit");
        System.out.println("stop    - stop running instance");
        System.out.println("help    - print this text");
    }
}
