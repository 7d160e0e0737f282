package com.braranor.share.sdk.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.braranor.util.ApplicationHelper;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The command channel's framing: commands arrive however TCP cuts or joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class AScmdServerTest {
    private AScmdServer server;

    @After
    public void tearDown() {
        server.requestStop();
        server.stopServer();
    }

    private static byte[] frame(String json) {
        return ("\r\nASCMDSTART\r\n" + json + "\r\nASCMDEND\r\n").getBytes(StandardCharsets.UTF_8);
    }

    private Socket connect(BlockingQueue<AScmd> received) throws Exception {
        ApplicationHelper.init(RuntimeEnvironment.getApplication());
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server = new AScmdServer();
        server.setTcpListenPort(port);
        server.setObserver(received::add);
        server.start();

        Socket socket = null;
        for (int i = 0; socket == null && i < 50; i++) {
            try {
                socket = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                Thread.sleep(20);
            }
        }
        return socket;
    }

    @Test
    public void joinedAndSplitCommandsAreEachDelivered() throws Exception {
        BlockingQueue<AScmd> received = new LinkedBlockingQueue<>();
        byte[] handshake = frame("{\"cmdType\":1,\"cmdData\":{\"nickName\":\"Zoë 的手机\",\"remote_tcp_port\":41000}}");
        byte[] serverPort = frame("{\"cmdType\":2,\"cmdData\":{\"port\":8583,\"forBreak\":0}}");
        byte[] leave = frame("{\"cmdType\":3,\"cmdData\":{\"leave_reason\":1}}");
        Socket socket = connect(received);
        OutputStream out = socket.getOutputStream();
        // two commands in one write, the first holding multi-byte text
        byte[] joined = new byte[handshake.length + serverPort.length];
        System.arraycopy(handshake, 0, joined, 0, handshake.length);
        System.arraycopy(serverPort, 0, joined, handshake.length, serverPort.length);
        out.write(joined);
        out.flush();
        // one command cut in two writes
        out.write(leave, 0, 10);
        out.flush();
        Thread.sleep(100);
        out.write(leave, 10, leave.length - 10);
        out.flush();

        AScmdHandshake hello = (AScmdHandshake) received.poll(5, TimeUnit.SECONDS);
        assertNotNull(hello);
        assertEquals("Zoë 的手机", hello.getRemoteNodeInfo().getNickName());
        assertEquals(41000, hello.getRemoteNodeInfo().getRemoteTcpPort());
        AScmdHandshakeNew portCommand = (AScmdHandshakeNew) received.poll(5, TimeUnit.SECONDS);
        assertNotNull(portCommand);
        assertEquals(8583, portCommand.getPort());
        assertEquals("127.0.0.1", portCommand.getRemoteIp());
        AScmd bye = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(bye);
        assertEquals(3, bye.getCmdType());
        socket.close();
    }

    @Test
    public void aCommandOfANewerPeerDoesNotSwallowTheNextOne() throws Exception {
        BlockingQueue<AScmd> received = new LinkedBlockingQueue<>();
        Socket socket = connect(received);
        // a command type this version does not know, then a leave, in one write
        java.io.ByteArrayOutputStream both = new java.io.ByteArrayOutputStream();
        both.write(frame("{\"cmdType\":6,\"cmdData\":{}}"));
        both.write(frame("{\"cmdType\":3,\"cmdData\":{\"leave_reason\":1}}"));
        OutputStream out = socket.getOutputStream();
        out.write(both.toByteArray());
        out.flush();

        AScmd bye = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(bye);
        assertEquals(3, bye.getCmdType());
        socket.close();
    }
}
