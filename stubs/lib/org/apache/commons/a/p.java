// Stand-in for org.apache.commons.a.p, an obfuscated copy of commons-httpclient 3.1's HttpClient
// (used by evdezo.cc.util.HttpPoster); hands on to commons-httpclient 3.1.
package org.apache.commons.a;

import java.io.IOException;

import org.apache.commons.a.c.e;
import org.apache.commons.httpclient.HttpClient;

public class p {
    private final HttpClient client = new HttpClient();

    /** executeMethod: sends the request and returns the HTTP status code. */
    public int a(e method) throws t, IOException {
        try {
            return client.executeMethod(method.method);
        } catch (org.apache.commons.httpclient.HttpException x) {
            throw new t(x.getMessage());
        }
    }
}
