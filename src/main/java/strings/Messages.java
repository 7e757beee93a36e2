package strings;

public final class Messages {
    /** Joins the three parts in order. */
    public static String format(String start, String middle, String end) {
        return start + middle + end;
    }
}
