package evdezo.ht30x.v3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the NFC reader's device logon (sign-in) service on 127.0.0.1: POST
 * /samsys/deviceLogon.action with uid, upwd and did; {"message":"success"} when uid and upwd
 * are the account it was given, {"message":"fail"} otherwise.
 */
public class DeviceLogonService {
    private final HttpServer server;
    /** the form of the last logon */
    public volatile Map<String, String> last;

    public DeviceLogonService(final String uid, final String upwd) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/samsys/deviceLogon.action", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = new HashMap<String, String>();
                for (String kv : read(ex.getRequestBody()).split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0)
                        form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
                last = form;
                boolean ok = uid.equals(form.get("uid")) && upwd.equals(form.get("upwd"));
                byte[] body = ("{\"message\":\"" + (ok ? "success" : "fail") + "\"}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** what AppConfig.logonServer is set to */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; )
            b.write(buf, 0, n);
        return b.toString("UTF-8");
    }
}
