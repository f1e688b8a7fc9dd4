/*
 * Null encodes like an empty string; NO_WRAP keeps the output on one line, and URL_SAFE uses - and
 * _ in place of + and /.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes a value for the SDK's protocol: URL-safe Base64 of its UTF-8 bytes.
 */
public class IdEncoder {

    public static String encode(String value) {
        if(value == null)
            value = "";
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
