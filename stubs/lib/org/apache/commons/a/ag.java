// Stand-in for org.apache.commons.a.ag, an obfuscated copy of commons-httpclient 3.1's
// NameValuePair (used by evdezo.cc.util.HttpPoster).
package org.apache.commons.a;

import org.apache.commons.httpclient.NameValuePair;

public class ag extends NameValuePair {
    public ag(String name, String value) {
        super(name, value);
    }
}
