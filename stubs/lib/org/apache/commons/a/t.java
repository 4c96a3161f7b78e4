// Stand-in for org.apache.commons.a.t, an obfuscated copy of commons-httpclient 3.1's HttpException
// (used by evdezo.cc.util.HttpPoster).
package org.apache.commons.a;

import java.io.IOException;

public class t extends IOException {
    public t(String message) {
        super(message);
    }
}
