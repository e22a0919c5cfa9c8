package hu.lorvoria.j2se.zmp;

/**
 * Üzenetfejléc. A fejléc szerepe: tudja a vevő, hogy milyen műveletet kell
 * végrehajtania és azt meddig, mely pozíciójáig kell beolvasnia az adatokat.
 * <p>
 * Felépítése: 2 karakter azonosító, 5 karakter hosz, összesen 7 karakter.
 * </p>
 * 
 * @see Message
 */
public class MessageHeader {

    /** Az üzenetfejléc hossza. */
    public final static int HEADER_LENGTH = 7;

    /** Az ID karakterek száma. */
    private final static int H_LEN_IDLENGTH = 2;
    /** Az adatmező hosszan hány karaktert foglal el. */
    private final static int H_LEN_DATALENGTH = 5;

    /** Ezzel a sztringgel lesz majd kibővítve hossz, ha pld. 01 beolvasás esetén, csak 1-t kapunk. */
    private final static String ADDITIONAL_CHARACTER = "0";

    /** Üzenet azonaosítója. */
    private int id;
    /** Üzenet hossza. */
    private int dataLength;

    /**
     * Fejléc készítaése.
     * @param bytes Fejléc adatok.
     */
    public MessageHeader(byte[] bytes) {
        // Both stay 0 if parsing fails, e.g. input shorter than 7 characters or containing non-hex
        // text. The exception is only printed.
        id = 0;
        dataLength = 0;
        try {
           String str = new String(bytes);
           String idStr = substr(str, 0, H_LEN_IDLENGTH);
           String dlenStr = substr(str, H_LEN_IDLENGTH, H_LEN_DATALENGTH);
           // Both fields are hexadecimal. trim() accepts space padding.
           id = Integer.parseInt(idStr.trim(), 16);
           dataLength = Integer.parseInt(dlenStr.trim(), 16);
        } catch (Exception ex) {
           ex.printStackTrace(System.err);
        }
    }

    /**
     * Fejlécnek fejlécből történő létrehozása. 
     * Másolás.
     * 
     * @param messageHeader MessageHeader.
     */
    public MessageHeader(MessageHeader messageHeader) {
        this.id = messageHeader.getId();
        this.dataLength = messageHeader.getDataLength();
    }


    /**
     * Fejléc készítése egy hosszmezőbol. A fejléc ID=0-val lesz előállítva.
     * @param dataLength Hookszmező hossza.
     */
    public MessageHeader(int dataLength) {
        this.id = 0;
        this.dataLength = dataLength;
    }

    /**
     *
     * @param id Üzenet azonosítója.
     * @param dataLength Üzenet hossza.
     */
    public MessageHeader(int id, int dataLength) {
        this.id = id;
        this.dataLength = dataLength;
    }

    /**
     * Üzenet azonosítója.
     * @return Üzenet azonosítója.
     */
    public int getId() {
        return(id);
    }

    /**
     * Üzenet hossza.
     * @return Üzenet hossza.
     */
    public int getDataLength() {
        return(dataLength);
    }

    /**
     * Üzenet sztring képessegnek elkészítése.
     * @return Fejléc bytejai.
     */
    public byte[] getBytes() {
        return(createHeader(id, dataLength).getBytes());
    }

    /**
     * Beállítja az üzenet azonosítóját.
     *
     * @param id Üzenet azonosítója.
     */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return(createHeader(id, dataLength));
    }

    /**
     * Adott byteokból fejlécet csinál.
     * @param bytes Fejléc adatok.
     * @return Fejléc.
     */
    public static MessageHeader parse(byte[] bytes) {
        return(new MessageHeader(bytes));
    }

    /**
     * Fejlécsztring készítése azonosítóból és hosszból, hexadecimálisan.
     * @param id Üzenet azonosítója.
     * @param dataLength Mező hossza.
     * @return Fejlécsztring.
     */
    public static String createHeader(int id, int dataLength) {
        // Example: id 1 and length 300 give "01" + "0012c" = "010012c". Only id 0..0xff and length
        // 0..0xfffff fit. Larger or negative values give more hex digits, because extend() pads
        // but never truncates, and the header is then longer than 7 characters.
        return(extend(Integer.toHexString(id), H_LEN_IDLENGTH, ADDITIONAL_CHARACTER) +
                extend(Integer.toHexString(dataLength), H_LEN_DATALENGTH, ADDITIONAL_CHARACTER));
    }

    /**
     * Kivág egy sztring bizonyos részét. (Fejléc)
     * @param s Sztring.
     * @param index Kezdőpozíció.
     * @param count Karakterek száma.
     * @return Fejléc sztring.
     */
    private static String substr(String s, int index, int count) {
         // Throws StringIndexOutOfBoundsException when s is too short. The byte constructor
         // catches it.
         return(s.substring(index, index + count));
    }

    /**
     * Felépít egy val_ méretű sztringet
     * úgy, hogy ha s nem éri el ezt a méretet, akkor
     * s_extend lesz hozzáfűzve elöl.
     *
     * @param s Sztring amit extending-elni akarunk.
     * @param val_ Elvárt hossz.
     * @param s_extend Kiegészítő karakterek. (pl. '0'-k)
     * @return Fejlécsztring.
     */
    private static String extend(String s, int val_, String s_extend) {
        // Prepends s_extend until the length reaches val_, e.g. extend("c", 2, "0") gives "0c". A
        // string that is already long enough is returned unchanged.
        while(true) {
            if(val_ - s.length() > 0) {
                s = s_extend + s;
            } else {
                break;
            }
        }
        return s;
    }
}
