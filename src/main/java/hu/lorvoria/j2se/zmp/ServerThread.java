package hu.lorvoria.j2se.zmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Szerver oldali ("bemeneti"(input)) csatorna.
 * Fogadja a klienseket. Ha megálapodtak, kiszolgálja a 
 * klient(ek)et, amíg az meg nem bontja a kapcsolatot.
 * Bind szal.
 */
public class ServerThread extends Thread {

    /**
     * Csatlakozott kliensek listája.
     * @see ClientThread
     */
    private Vector<ClientThread> clients = new Vector<ClientThread>();
    
    /** IP-cím, amin figyeli a szerver a bejövő kapcsolatokat. */
    private String bindToAddress = Settings.hostname;
    /** Port, amin figyeli a szerver a bejövő kapcsolatokat. */
    private int localPort = Settings.port;
    /** Kapcsolat(readline) timeout ideje. */
    private int timeout = Settings.timeout;

    /** Leállás kérve? */
    private boolean stopRequested = false;

    /** A szerver/bemeneti csatornát kiszolgáló socket. */
    private ServerSocket serverSocket;

    @Override
    public void run() {

        try {
            
            InetAddress inetAddr = InetAddress.getByName(bindToAddress);
            // Backlog 0 lets the socket implementation use its default queue length.
            serverSocket = new ServerSocket(localPort, 0, inetAddr);

            while(true) {

                // Checked only between accepts. stopService() closes the socket, so a blocked
                // accept throws, the error is printed, and the loop then sees the flag.
                if(stopRequested) break;

                Socket clientSocket = null;
                try {
                    clientSocket = serverSocket.accept();
                    
                    if(clientSocket != null) {
                        // Each accepted connection gets its own thread with the configured read
                        // timeout, and it is recorded before it starts.
                        ClientThread clientThread = new ClientThread(this, clientSocket, timeout);
                        addClient(clientThread);
                        clientThread.start();
                    }
                } catch (IOException ioex) {
                    ioex.printStackTrace(System.err);
                }
            }
        }
        catch(UnknownHostException uhe) {
           uhe.printStackTrace(System.err);
        }
        catch (IOException ioex) {
           ioex.printStackTrace(System.err);
        }
        finally {
            try {
                serverSocket.close();
            }
            catch(IOException ioex) {
               ioex.printStackTrace(System.err);
            }
        }
    }

    /**
     * Hozzáad egy klienst a klienekhez.
     * @param ct Klienst kezelő objektum.
     * @see ClientThread
     */
    private synchronized void addClient(ClientThread ct) {
        clients.addElement(ct);
    }

    /**
     * Töröl egy klienset.
     * @param ct Klienst kezelő objektum.
     * @see ClientThread
     */
    public synchronized void removeClient(ClientThread ct) {
        // The client is asked to stop before it is removed from the list.
        ct.stopRequest();
        clients.removeElement(ct);
    }

    /** Leállítja a szerver szálat. */
    public void stopService() {

        // Set before the socket is closed, so the accept that fails next ends the loop instead of
        // waiting again.
        stopRequested = true;

        // "Jol" bezart kliensek
        for(ClientThread ct: clients) {
            ct.stopRequest();
        }

        try {
            serverSocket.close();
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
}
