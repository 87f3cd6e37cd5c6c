/*
 * Why a request ended unshown: a route's error code and message, or code 0 with reason timeout.
 */
package unnamed;

/** The ad was not shown, for the given reason. */
public final class AdFailure extends Outcome {
    public final int code;
    public final AdRequest request;
    public final String reason;

    public AdFailure(int code, AdRequest request, String reason) {
        this.code = code;
        this.request = request;
        this.reason = reason;
    }
}
