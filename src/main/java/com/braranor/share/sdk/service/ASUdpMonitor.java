/*
 * Listens on a given UDP socket on its own thread and passes each received datagram, decoded as
 * text, to an optional observer together with the sender's IPv4 address. Datagrams whose sender
 * address is one of this device's own IPv4 addresses are dropped, so the device's own broadcasts
 * are not echoed back. The loop ends only when receiving throws, including when stopListening
 * closes the socket from another thread. Any such end posts an EvtCpWifi(1) event and then closes
 * the socket.
 */
package com.braranor.share.sdk.service;

import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtCpWifi;
import com.braranor.share.sdk.platform.ASlocalInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ASUdpMonitor extends Thread {

    private ASUdpMonitorObserver observer = null;

    private DatagramSocket socket = null;

    public ASUdpMonitor(DatagramSocket socket) {
        this.socket = socket;
    }

    private void closeSocket(DatagramSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void listen() {
        // One 20 KiB buffer is reused for every packet, and a longer datagram is cut to the buffer
        // size by DatagramPacket. Content is read with getLength, so bytes left over from an
        // earlier, longer packet are never included.
        byte[] buffer = new byte[20 * 1024];
        try {
            ASlog.verbose("ASUdpMonitor", "[doListen]: do listener begin");
            // There is no exit condition here. A null socket, a closed socket or a receive error
            // all throw, and each of these takes the catch path below.
            while (true) {
                ASlog.verbose("ASUdpMonitor", "[doListen]: listening ...");
                DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
                socket.receive(recvPacket);
                byte[] data = recvPacket.getData();
                // Decodes with the platform default charset.
                String content = new String(data, 0, recvPacket.getLength());
                String senderIp = recvPacket.getAddress().getHostAddress();
                ASlog.verbose("ASUdpMonitor", "[doListen]: received from: " + senderIp + ", content: " + content);
                ArrayList<String> IPList = ASlocalInfo.getLocalIpv4Addresses();
                // The local address list is fetched again for each packet, so address changes
                // while listening are picked up.
                if (IPList != null && IPList.size() > 0 && IPList.contains(senderIp)) {
                    ASlog.verbose("ASUdpMonitor", "[doListen]: receive broadcast message from myself, ignore this message!");
                } else if (observer != null) {
                    observer.onMessageReceived(senderIp, content);
                }
            }
        } catch (Exception e) {
            ASlog.info("ASUdpMonitor", "[doListen]: e: " + e.toString());
            e.printStackTrace();
            // This event is also posted when the socket was closed on purpose through
            // stopListening, because that close makes receive throw.
            EvtCpWifi cpwifi = new EvtCpWifi(1);
            EventBus.getDefault().post(cpwifi);
        } finally {
            ASlog.verbose("ASUdpMonitor", "[doListen]: do listener end");
            stopListening();
        }
    }

    /**
     * Safe to call more than once, since a null socket is skipped. isListening reports false after
     * this call.
     */
    public synchronized void stopListening() {
        closeSocket(socket);
        socket = null;
    }

    public boolean isListening(){
        return socket != null;
    }

    public void setObserver(ASUdpMonitorObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        listen();
    }

    public interface ASUdpMonitorObserver {
        void onMessageReceived(String fromIP, String msg);
    }
}
