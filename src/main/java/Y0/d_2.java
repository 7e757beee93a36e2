/*
 * Stands for kotlin-stdlib's text functions under the name R8 gave them: k0 trims one char from
 * both ends, j0 trims whitespace, c0 is endsWith.
 */
package Y0;

import kotlin.text.StringsKt;

public final class d_2 {
    public static String k0(String text, char c) {
        return StringsKt.trim(text, new char[]{c});
    }

    public static CharSequence j0(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean c0(CharSequence text, CharSequence suffix, boolean ignoreCase) {
        return StringsKt.endsWith(text, suffix, ignoreCase);
    }
}
