/*
 * Stand-in for the Fluid streaming library (com.subside.fluid), which no
 * registry serves: only what zmp calls, written from zmp's own code.
 * It reads the input connector one MPEG Layer III frame at a time and sends
 * each frame, at its playing speed, to every listener on a TCP port.
 */
package com.subside.fluid;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The streaming server: started by its constructor, stopped by abort(). */
public class Fluid {

    /** Layer III bitrates in kbit/s by header index: MPEG-1, then MPEG-2 and 2.5. */
    private static final int[][] BITRATES = {
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /** MPEG-1 sample rates by header index (MPEG-2 halves them, MPEG-2.5 quarters them). */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private final InputConnector input;
    private final List<Socket> listeners = new CopyOnWriteArrayList<Socket>();
    private ServerSocket serverSocket;
    private volatile boolean aborted = false;

    /**
     * Configures and connects the input connector, listens on
     * broadcastTCPOutputConnector.port and starts streaming.
     */
    public Fluid(Configuration conf) {
        input = conf.inputConnectorInstance;
        try {
            input.configure(conf);
            input.connect();
            serverSocket = new ServerSocket(
                    Integer.parseInt(conf.getProperty("broadcastTCPOutputConnector.port", "4711")));
            daemon(this::acceptListeners);
        } catch (Exception ex) {
            log("Fluid: " + ex, 0);
        }
        daemon(this::stream);
    }

    public static void log(String message, int level) {
        System.out.println(message);
    }

    /** Stops streaming, closes the port and the listeners, and disconnects the input. */
    public void abort() throws IOException {
        aborted = true;
        if (serverSocket != null) {
            serverSocket.close();
        }
        for (Socket listener : listeners) {
            listener.close();
        }
        listeners.clear();
        input.disconnect();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "Fluid");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptListeners() {
        while (!aborted) {
            try {
                listeners.add(serverSocket.accept());
            } catch (IOException ex) {
                if (!aborted) {
                    log("Fluid: " + ex, 0);
                }
            }
        }
    }

    private void stream() {
        int header = 0;
        long next = System.nanoTime();
        while (!aborted) {
            try {
                int b = input.read();
                if (b < 0) {
                    Thread.sleep(100);
                    continue;
                }
                header = header << 8 | b;
                int length = frameLength(header);
                if (length == 0) {
                    continue;
                }
                byte[] frame = new byte[length];
                for (int i = 0; i < 4; i++) {
                    frame[i] = (byte) (header >>> (24 - 8 * i));
                }
                for (int off = 4, n; off < length; off += n) {
                    if ((n = input.read(frame, off, length - off)) < 0) {
                        break;
                    }
                }
                for (Socket listener : listeners) {
                    try {
                        listener.getOutputStream().write(frame);
                    } catch (IOException ex) {
                        listeners.remove(listener);
                        listener.close();
                    }
                }
                // a frame's playing time: samples / sample rate
                long now = System.nanoTime();
                next = Math.max(next, now - 1000000000L)
                        + (long) samples(header) * 1000000000L / sampleRate(header);
                header = 0;
                if (next > now) {
                    Thread.sleep((next - now) / 1000000, (int) ((next - now) % 1000000));
                }
            } catch (Exception ex) {
                if (!aborted) {
                    log("Fluid: " + ex, 0);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
    }

    /** The length in bytes of the Layer III frame that the header starts, or 0 where it starts none. */
    private static int frameLength(int header) {
        int version = header >>> 19 & 3;
        int bitrate = header >>> 12 & 15;
        if ((header & 0xFFE00000) != 0xFFE00000 || version == 1 || (header >>> 17 & 3) != 1
                || bitrate == 0 || bitrate == 15 || (header >>> 10 & 3) == 3) {
            return 0;
        }
        int kbps = BITRATES[version == 3 ? 0 : 1][bitrate];
        return samples(header) / 8 * kbps * 1000 / sampleRate(header) + (header >>> 9 & 1);
    }

    private static int samples(int header) {
        return (header >>> 19 & 3) == 3 ? 1152 : 576;
    }

    private static int sampleRate(int header) {
        int version = header >>> 19 & 3;
        return SAMPLE_RATES[header >>> 10 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }
}
