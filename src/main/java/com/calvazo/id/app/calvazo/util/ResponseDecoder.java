/*
 * Converts strings to and from Base64 of their UTF-8 bytes; the two methods are inverses of each
 * other.
 */
package com.calvazo.id.app.calvazo.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The protocol's encoding of the request's "data" field and the reply's "ret.dat": Base64 of the
 * UTF-8 text.
 */
public class ResponseDecoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public String encode(String text) {
        // NO_WRAP produces a single line, while decode's DEFAULT flag also accepts input broken
        // over several lines.
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), UTF_8);
    }
}
