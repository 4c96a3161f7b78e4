package com.rennevik;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the remote ID-card decoding server that libJniReader talks to, on 127.0.0.1. It takes
 * the reader's answer to "read text and photo" (4-byte length, then the frame), checks the frame and
 * answers code 0 with the 256 text and 1024 photo bytes, or an error code with a message.
 */
public class RennevikDecodeServer extends Thread implements Closeable {
    private final ServerSocket server;

    public RennevikDecodeServer() throws IOException {
        this(0);
    }

    /** On the given port (0: any free one). */
    public RennevikDecodeServer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                byte[] f = new byte[in.readInt()];
                in.readFully(f);
                byte x = 0;
                for (int i = 5; i < f.length - 1; i++) x ^= f[i];
                if (f.length != 10 + 4 + 1280 + 1 || (f[0] & 0xFF) != 0xAA || (f[9] & 0xFF) != 0x90
                        || f[10] != 1 || f[12] != 4 || x != f[f.length - 1]) {
                    byte[] msg = "身份证数据校验错误".getBytes(StandardCharsets.UTF_8);
                    out.writeInt(41001);
                    out.writeInt(msg.length);
                    out.write(msg);
                } else {
                    out.writeInt(0);
                    out.writeInt(1280);
                    out.write(f, 14, 1280);
                }
                out.flush();
            } catch (IOException e) {
                // closed, or a client that went away
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
