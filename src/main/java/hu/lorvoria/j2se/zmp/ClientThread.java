/*
 * Serves one accepted socket on its own thread: it polls for available bytes, assembles them into
 * header-plus-payload packets, passes each complete Message to the registered listeners, and
 * writes out replies that sendMessage queued. The Controller built in the constructor is one of
 * these listeners, so each request is handled and its reply queued on this thread, then sent in
 * the same loop pass. The loop stops on stopRequest, on a closed or shut-down socket, or after
 * more than timeout ms without traffic. The socket is then closed and the thread removes itself
 * from its ServerThread.
 */
package hu.lorvoria.j2se.zmp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

public class ClientThread extends Thread {

    /**
     * Shared by all instances; each construction takes the next value, starting at 1, as that
     * client's id for logs, equals and hashCode.
     */
    private static int count = 1;
    private int clientId;
    private ServerThread serverThread;
    private Socket clientSocket;
    private int timeout;
    private MessageQueue messageQueue;
    /**
     * Set by stopRequest and checked by the outer loop and both inner loops of run, so they end
     * after the step in progress.
     */
    private boolean stopRequested;
    private Vector<ClientThreadListener> listeners;
    private Controller controller;

    public ClientThread(ServerThread serverThread, Socket clientSocket, int timeout) {
        this.clientId = count++;

        this.serverThread = serverThread;
        this.clientSocket = clientSocket;
        this.timeout = timeout;
        this.messageQueue = new MessageQueue();
        this.stopRequested = false;
        this.listeners = new Vector<ClientThreadListener>();

        // The Controller registers its listener on this thread here, so messages parsed in run are
        // dispatched to it on this same thread.
        this.controller = new Controller(this);

        System.out.println("Thread # " + clientId + " FROM: " + clientSocket.getInetAddress().getHostName() + " (" + clientSocket.getInetAddress().getHostAddress() + ") from remote port " + clientSocket.getPort());
    }

    @Override
    public void run() {
        InputStream clientIn = null;
        OutputStream clientOut = null;
        try {
            clientSocket.setSoTimeout(timeout);
            clientIn = clientSocket.getInputStream();
            clientOut = new BufferedOutputStream(clientSocket.getOutputStream());

            long time1 = System.currentTimeMillis();
            long time2 = time1;
            boolean action = false;

            // each packet is a 7-byte header followed by the payload
            byte[] header = new byte[MessageHeader.HEADER_LENGTH];
            byte[] data = null;
            int rLen = 0;

            int headerByteCounter = 0;
            int dataByteCounter = 0;
            int dataLength = 0;

            // Besides stop and socket state, the loop ends once more than timeout ms pass with no
            // read or write: time1 marks the last activity, time2 the end of the latest pass.
            while (!this.stopRequested && clientSocket.isBound() && clientSocket.isConnected() && !clientSocket.isClosed() && !clientSocket.isInputShutdown() && !clientSocket.isOutputShutdown() && time2 - time1 <= timeout) {

                // available() is checked first so read never blocks and the loop can move on to
                // sending queued replies.
                while ((rLen = clientIn.available()) > 0 && !this.stopRequested) {
                    byte[] dataIn = new byte[rLen];
                    clientIn.read(dataIn, 0, rLen);


                    // Bytes are fed one at a time into a header-then-payload state machine, so one
                    // packet may span several reads and one read may hold several packets; e.g. a
                    // read that ends three bytes into a five-byte payload leaves dataByteCounter
                    // at 3, and the next read finishes it.
                    for (byte b : dataIn) {
                        if (headerByteCounter < MessageHeader.HEADER_LENGTH) {
                            header[headerByteCounter] = b;
                            headerByteCounter++;

                            if (headerByteCounter == MessageHeader.HEADER_LENGTH) {
                                // The payload buffer is sized from the parsed header; a length of
                                // zero or less drops the header and the next byte starts a new
                                // one.
                                dataLength = MessageHeader.parse(header).getDataLength();
                                if (dataLength > 0) {
                                    data = new byte[dataLength];
                                } else {
                                    headerByteCounter = 0;
                                    dataByteCounter = 0;
                                    dataLength = 0;
                                    data = null;
                                    System.out.println("[packet dropped - zero length]");
                                }
                            }
                        } else {
                            if (dataByteCounter < dataLength) {
                                data[dataByteCounter] = b;
                                dataByteCounter++;

                                if (dataByteCounter == dataLength) {
                                    System.out.println("[in :" + MessageHeader.parse(header) + "]");
                                    Message message = new Message(MessageHeader.parse(header), data);

                                    ClientThreadEvent event = new ClientThreadEvent(this, message);
                                    // Listeners run synchronously here; a reply queued through
                                    // sendMessage during dispatch is written by the send loop
                                    // below in this same pass.
                                    this.fireMessageReceived(event);

                                    // Reset so the next byte begins a new header.
                                    headerByteCounter = 0;
                                    dataByteCounter = 0;
                                    dataLength = 0;
                                    data = null;
                                }
                            }
                        }
                    }

                    // Any read activity restarts the idle clock.
                    time1 = System.currentTimeMillis();
                    action = true;
                }

                while (!this.messageQueue.isEmpty() && !this.stopRequested) {
                    System.out.println("[resp]");
                    Message message = this.messageQueue.getNextMessage();
                    if (message != null) {
                        // The header bytes go out before the payload, and flush is needed because
                        // the stream is buffered.
                        clientOut.write(message.getMessageHeader().getBytes());
                        clientOut.write(message.getData());
                        clientOut.flush();

                        time1 = System.currentTimeMillis();
                        action = true;
                    }
                }

                time2 = System.currentTimeMillis();

                // Sleeps 200 ms only after a pass with no traffic, so an active connection is
                // polled again at once.
                if (!action) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception ex) {
                    }
                } else {
                    action = false;
                }
            }
            // Printed on every normal loop exit, including a stop request or a closed socket, not
            // only an idle timeout.
            System.out.println("[" + clientId + " timeout]");
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace(System.err);
        } catch (SocketTimeoutException ste) {
            System.out.println("[client " + clientId + " SO_TIMEOUT]");
            ste.printStackTrace(System.err);
        } catch (SocketException se) {
            se.printStackTrace(System.err);
        } catch (IOException ioe) {
            ioe.printStackTrace(System.err);
        } finally {
            // Runs whether the loop ended normally or through one of the caught I/O exceptions.
            try {
                clientSocket.close();
            } catch (IOException ioe) {
                ioe.printStackTrace(System.err);
            }
        }

        // Deregisters from the server thread once the socket has been closed.
        this.serverThread.removeClient(this);
    }

    public void addClientThreadListener(ClientThreadListener listener) {
        this.listeners.add(listener);
    }

    public void removeClientThreadListener(ClientThreadListener listener) {
        this.listeners.remove(listener);
    }

    protected void fireMessageReceived(ClientThreadEvent ctEvent) {
        // Listeners are called in the order they were added; null entries are skipped.
        for (ClientThreadListener ctl : this.listeners) {
            if (ctl != null) {
                ctl.messageReceived(ctEvent);
            }
        }
    }

    /**
     * Only enqueues the message; run writes it during its next send pass on this thread.
     */
    public synchronized void sendMessage(Message message) {
        this.messageQueue.addMessage(message);
    }

    public int getClientId() {
        return clientId;
    }

    public void stopRequest() {
        this.stopRequested = true;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ClientThread) {
            ClientThread ct = (ClientThread) o;
            return this.clientId == ct.getClientId();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 13 * hash + this.clientId;
        return hash;
    }
}
