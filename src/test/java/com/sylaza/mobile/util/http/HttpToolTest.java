package com.sylaza.mobile.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

public class HttpToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final byte[] apk = new byte[50000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static class Record extends HttpTool.DownloadOper {
        int size, received;
        Boolean ok;
        String response;

        @Override
        public void startDownload(int fileSize) {
            size = fileSize;
        }

        @Override
        public void downloading(int fileSize, int count) {
            received += count;
        }

        @Override
        public void endDownload(boolean flag, String resp) {
            ok = flag;
            response = resp;
        }
    }

    @Test
    public void downloadsTheFileReportingProgress() throws Exception {
        File dest = new File(tmp.getRoot(), "update/app.apk");
        Record r = new Record();
        HttpTool.httpDownload(base + "/app.apk", dest.getPath(), 5000, r);
        assertArrayEquals(apk, Files.readAllBytes(dest.toPath()));
        assertEquals(apk.length, r.size);
        assertEquals(apk.length, r.received);
        assertEquals(Boolean.TRUE, r.ok);
    }

    @Test
    public void missingFileEndsTheDownloadAsFailed() throws Exception {
        File dest = new File(tmp.getRoot(), "app.apk");
        Record r = new Record();
        HttpTool.httpDownload(base + "/none.apk", dest.getPath(), 5000, r);
        assertEquals(Boolean.FALSE, r.ok);
        assertEquals("404 Not Found", r.response);
        assertFalse(dest.exists());
    }
}
