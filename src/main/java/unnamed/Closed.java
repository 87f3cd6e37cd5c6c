/*
 * Outcome for a closed state that carries a possibly null error; two instances are equal when
 * their errors are equal.
 */
package unnamed;

/** Closed outcome carrying an optional error. */
public final class Closed extends Outcome {
    public final Throwable error;

    public Closed(Throwable error) {
        super();
        this.error = error;
    }
    @Override
    public boolean equals(Object other) {
        if (other instanceof Closed) {
            Closed that = (Closed)other;
            return (Util.areEqual(this.error, that.error));
        }return false;
    }
    @Override
    public int hashCode() {
        // A null error hashes to 0, which keeps the hash consistent when two null errors compare
        // equal.
        if (error == null) return 0;
        else return error.hashCode();
    }
    @Override
    public String toString() {
        return "Closed(" + this.error + ")";
    }
}
