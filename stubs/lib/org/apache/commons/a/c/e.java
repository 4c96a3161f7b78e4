// Stand-in for org.apache.commons.a.c.e, an obfuscated copy of commons-httpclient 3.1's PostMethod
// (used by evdezo.cc.util.HttpPoster); hands on to commons-httpclient 3.1.
package org.apache.commons.a.c;

import java.io.IOException;

import org.apache.commons.a.ag;
import org.apache.commons.httpclient.methods.PostMethod;

public class e {
    public final PostMethod method;

    public e(String url) {
        method = new PostMethod(url);
    }

    /** setRequestBody */
    public void a(ag[] body) {
        method.setRequestBody(body);
    }

    /** setRequestHeader */
    public void a(String name, String value) {
        method.setRequestHeader(name, value);
    }

    /** getResponseBody */
    public byte[] s() throws IOException {
        return method.getResponseBody();
    }

    /** releaseConnection */
    public void u() {
        method.releaseConnection();
    }
}
