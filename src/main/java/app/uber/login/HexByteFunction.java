/*
 * Formats a number as two hexadecimal digits of its low byte, in upper case for kind 0 and lower
 * case otherwise, through shared static instances.
 */
package app.uber.login;

import java.util.Arrays;

import R0.l_2;
import R0.q_2;
import S0.d_2;

public final class HexByteFunction extends d_2 implements l_2, q_2 {
    public static final HexByteFunction UPPER_HEX = new HexByteFunction(0);
    public static final HexByteFunction LOWER_HEX = new HexByteFunction(1);
    public static final HexByteFunction LOWER_HEX_ALT = new HexByteFunction(2);
    public static final HexByteFunction IGNORE_ARGS = new HexByteFunction(3);
    /**
     * Picks the letter case in d; kinds 1, 2 and 3 all give lower case.
     */
    public final int kind;

    public HexByteFunction(int kind) {
        super();
        this.kind = kind;
    }

    // The arguments are not used.
    @Override
    public void b(Object obj, Object obj2, Object obj3) {
    }

    @Override
    public Object d(Object obj) {
        switch (this.kind) {
            case 0:
                // byteValue keeps only the low 8 bits, and Formatter adds 256 to a negative byte
                // for hex output, so 255 becomes -1 and then FF, while 10 gives 0A. An argument
                // that is not a Number throws ClassCastException.
                return String.format("%02X", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
            case 1:
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
            default:
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(((Number) obj).byteValue())}, 1));
        }
    }
}
