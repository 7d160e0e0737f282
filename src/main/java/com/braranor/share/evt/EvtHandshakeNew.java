package com.braranor.share.evt;

/**
 * Posted when the peer tells its HTTP port (cmd 2): its address, the port, and the forBreak flag
 * (1 = the peer runs the server, so this side connects to it as server).
 */
public class EvtHandshakeNew {
    private final String address;
    private final int port;
    private final int type;

    public EvtHandshakeNew(String address, int port, int type) {
        this.address = address;
        this.port = port;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }
}
