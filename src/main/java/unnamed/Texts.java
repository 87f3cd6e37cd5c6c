/*
 * A blankness check for text.
 */
package unnamed;

/** Text helpers. */
public final class Texts {
    public static boolean isBlank(CharSequence text) {
        // True for empty or whitespace-only text; null text throws.
        return text.toString().isBlank();
    }
}
