package hu.lorvoria.j2se.zmp;

import java.util.Arrays;

/**
 * Egy üzenet adataiból értelmezett parancs.
 * A mezőket tabulátor vagy sortörés választja el (a nevekben ezek nem
 * fordulhatnak elő, lásd Song): az első mező a parancs, a többi az
 * argumentumok sorrendben.
 */
public class Command {

    /** A parancs neve. */
    private String command;
    /** Az argumentumok. */
    private String[] arguments;

    /**
     * Parancs értelmezése.
     * @param text Az üzenet adatai.
     */
    public Command(String text) {
        String[] fields = text.trim().split("[\t\r\n]+");
        this.command = fields[0];
        this.arguments = Arrays.copyOfRange(fields, 1, fields.length);
    }

    /**
     * A parancs neve.
     * @return Parancs.
     */
    public String getCommand() {
        return this.command;
    }

    /**
     * Az argumentumok.
     * @return Argumentumok (ha nincs, üres tömb).
     */
    public String[] getArguments() {
        return this.arguments;
    }
}
