/*
 * Stand-in for the Fluid streaming library (com.subside.fluid), which no
 * registry serves: only what zmp calls, written from zmp's own code.
 */
package com.subside.fluid;

import java.io.IOException;
import java.io.InputStream;

/** Fluid's source of bytes: reads from a stream that can be swapped at any time. */
public abstract class InputConnector extends InputStream {

    private volatile InputStream in;

    public void setInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return in.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    /**
     * Reads up to and with the delimiter byte.
     * @return the number of bytes read, or -1 at the end of the stream
     * @throws DelimiterNotFoundException when len bytes pass without the delimiter
     */
    public int read(byte[] b, int off, int len, int delim)
            throws IOException, DelimiterNotFoundException {
        InputStream current = in;
        for (int i = 0; i < len; i++) {
            int c = current.read();
            if (c < 0) {
                return i == 0 ? -1 : i;
            }
            b[off + i] = (byte) c;
            if (c == (delim & 0xff)) {
                return i + 1;
            }
        }
        throw new DelimiterNotFoundException("no delimiter in " + len + " bytes");
    }

    public abstract void configure(Configuration conf) throws ConfigurationException;

    public abstract void connect() throws ConnectionException;

    public abstract void handleEvent(StreamEvent evt);

    public abstract boolean acceptsMoreInputs();

    public abstract void disconnect() throws IOException;

    public abstract boolean isConnected();
}
