/*
 * Immutable value holding a single showTitle flag, with equality, hash and text form based on that
 * flag.
 */
package unnamed;

/** Options for opening a browser. */
public final class BrowserOptions {
    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        super();
        this.showTitle = showTitle;
    }
    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        // Equality requires the exact class; the hash is the class hash times 31 plus the flag's
        // hash.
        if (!other.getClass().equals(BrowserOptions.class)) return false;
        if (this == other) return true;
        var that = (BrowserOptions)other;
        return (Util.areEqual(this.showTitle, that.showTitle));
    }
    @Override
    public int hashCode() {
        return BrowserOptions.class.hashCode() * 31 + Util.hashOf(showTitle);
    }
    @Override
    public String toString() {
        return "BrowserOptions(" + "showTitle=" + showTitle + ')';
    }
}
