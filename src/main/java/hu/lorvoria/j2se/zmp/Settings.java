/*
 * Holds program settings as static fields, loading four of them from zmp.conf in the working
 * directory when the class is first used, and writing the same four back on save. The shared
 * Properties object carries values between load and save, while all other fields keep their
 * built-in values.
 */
package hu.lorvoria.j2se.zmp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
  * A programbeállítások gyűjtője.
  */
public final class Settings {

    /**
     * Keys read from the file, even ones not mapped to fields, stay here and are written back by
     * save.
     */
    public final static Properties prop = new Properties();
    public final static String propfilename = "zmp.conf";
    public static String name = "zmp";
    public static String version = "0.1";
    public static String databasePath = "db";
    public static String databaseUser = "";
    public static String databasePassword = "";
    public static int filename_length = 1024;
    public static int artist_length = 128;
    public static int title_length = 128;
    public static int track_length = 3;
    public static int album_length = 128;
    public static int year_length = 4;
    public static int genre_length = 20;
    public static String music_dir = "D:\\Documents and Settings\\All Users\\Dokumentumok\\Zene\\cd_gyujtemeny\\";
    public static String hostname = "192.168.2.103";
    public static int port = 6600;
    public static String password = "";
    public static int timeout = 60000;


    /**
     * Statikus inicializálás: betölti a beállításokat.
     */
    static {
        load();
    }

    /**
     * Betölti a konfigurációs állományt.
     */
    public static void load() {
        try {
            prop.load(new FileInputStream(propfilename));

            // These defaults apply only when the file opens but lacks the key; if opening fails,
            // the field initializers stay.
            databasePath = prop.getProperty("databasePath", "~/.zmp/db");
            music_dir = prop.getProperty("music_dir", ".");
            hostname = prop.getProperty("hostname", "localhost");
            // A non-numeric port throws here after the three string fields were already updated,
            // so port alone keeps its previous value.
            port = Integer.parseInt(prop.getProperty("port", "6600"));
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Elhelyezi a konfigurációs állományban a változókat.
     */
    public static void save() {
        try {
            prop.setProperty("databasePath", databasePath);
            prop.setProperty("music_dir", music_dir);
            prop.setProperty("hostname", hostname);
            prop.setProperty("port", String.valueOf(port));

            // The false flag overwrites the file rather than appending.
            prop.store(new FileOutputStream(propfilename, false), "");
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
}
