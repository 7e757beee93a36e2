/*
 * Stands for kotlin-stdlib's text functions under the name R8 gave them: Y is isBlank, a0 is
 * replace (every literal occurrence).
 */
package Y0;

import kotlin.text.StringsKt;

public final class l_2 {
    public static boolean Y(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static String a0(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
