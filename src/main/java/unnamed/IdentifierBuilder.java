/*
 * Joins the four parts with "|" and encodes once; a null part becomes the text "null" in the
 * joined string, as string concatenation writes it.
 */
package unnamed;

import android.content.Context;

/**
 * Builds a conversion identifier: the publisher app, the installed package, the user's aid and the
 * encoded Android id, joined by "|" and encoded with IdEncoder.
 */
public class IdentifierBuilder {

    public static String build(Context context, String packageName, String aid, String encodedAndroidId) {
        return IdEncoder.encode(context.getPackageName() + "|" + packageName + "|" + aid + "|" + encodedAndroidId);
    }
}
