/*
 * Uses a Uri.Builder only to encode fields: of adds one field, and encode returns the query
 * without a leading "?", so aid=a b becomes aid=a%20b.
 */
package unnamed;

import android.net.Uri;

/**
 * The form fields of a request to the SDK's server.
 */
public class RequestParams {

    private final Uri.Builder fields = new Uri.Builder();

    public static RequestParams of(String name, String value) {
        RequestParams params = new RequestParams();
        params.fields.appendQueryParameter(name, value);
        return params;
    }

    /** The fields, form-encoded. */
    String encode() {
        return fields.build().getEncodedQuery();
    }
}
