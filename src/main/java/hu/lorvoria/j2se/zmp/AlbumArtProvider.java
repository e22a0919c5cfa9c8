package hu.lorvoria.j2se.zmp;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

/**
 * Albumborító: a dal fájlja mellett álló kép (pl. Folder.jpg).
 */
public class AlbumArtProvider {

    /**
     * A dal albumának képe adott méretű JPEG-ként.
     * A kép a dal könyvtárának név szerint első .jpg, .jpeg vagy .png
     * fájlja (kis- és nagybetű mindegy).
     * @param song Dal.
     * @param w Szélesség.
     * @param h Magasság.
     * @return JPEG adatok; ha nincs vagy nem olvasható a kép, üres tömb.
     */
    public static byte[] getAlbumArt(Song song, int w, int h) {
        File[] files = new File(song.getFilename()).getAbsoluteFile().getParentFile().listFiles();
        if (files == null) {
            return new byte[0];
        }
        Arrays.sort(files, Comparator.comparing((File f) -> f.getName().toLowerCase()));
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                try {
                    BufferedImage image = ImageIO.read(file);
                    if (image == null) {
                        return new byte[0];
                    }
                    BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = scaled.createGraphics();
                    g.drawImage(image, 0, 0, w, h, null);
                    g.dispose();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(scaled, "jpg", out);
                    return out.toByteArray();
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                    return new byte[0];
                }
            }
        }
        return new byte[0];
    }
}
