package unnamed;

/** Text helpers. */
public final class Texts {
    /** True when the text is empty or only white space. */
    public static boolean isBlank(CharSequence text) {
        return text.toString().isBlank();
    }
}
