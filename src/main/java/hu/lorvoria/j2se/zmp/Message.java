package hu.lorvoria.j2se.zmp;

/**
 * Üzenet a szerver és a kliensek között.
 *
 */
public class Message {

    /**
     * ERR_NEED_ARG and ERR_BAD_ARG produce identical bytes, so a receiver sees the same "ERR" for
     * both.
     */
    public static final Message ERR_NEED_ARG = new Message("ERR");
    public static final Message ERR_BAD_ARG = new Message("ERR");
    public static final Message ERR_UNKNOWN_COMMAND = new Message("ERR unknown_command");
    public static final Message OK = new Message("OK");
    
    /** Fejléc. */
    private MessageHeader messageHeader;
    /** Pakett adatai. */
    private byte[] data;

    /**
     * Új üzenet pakett építése.
     * @param messageHeader Paketfejléc.
     * @param data Adatok.
     */
    public Message(MessageHeader messageHeader, byte[] data) {
        this.messageHeader = messageHeader;
        this.data = data;
    }

    /**
     * Új üzenet pakett építése. A fejlécet az adat hosszából
     * állítja elő automatikusan.
     * @param data Adatok.
     */
    public Message(byte[] data) {
        // The header length counts bytes, not characters, so multibyte text gives a length larger
        // than text.length().
        this(new MessageHeader(data.length), data);
    }

    /**
     * Üzenetfejléc nélküli (a fejlécet ilyenkor is az adatból állítja elő)
     * üzenet készítése.
     * @param text Adatok.
     */
    public Message(String text) {
        // Uses the platform default charset, so both ends must use the same charset for the header
        // length to match.
        this(text.getBytes());
    }
    
    /**
     * Üzenet fejlécének lekérése.
     * @return Üzenetfejléc.
     */
    public MessageHeader getMessageHeader() {
        return messageHeader;
    }

    /**
     * Üzenet adatainak lekérése.
     * @return Adatok.
     */
    public byte[] getData() {
        // Returns the stored array itself, not a copy.
        return data;
    }

    @Override
    public String toString() {
        return(getMessageHeader().toString()+new String(getData()));
    }
}
