/*
 * A named ad event together with its request. For loaded, data is the platform of the loading
 * route and code is its index; for rewarded, data is null and code is 0.
 */
package unnamed;

/** Something that happened to an ad; as an outcome, the event that ended the request. */
public final class AdEvent extends Outcome {
    public final AdRequest request;
    public final String name;
    public final Object data;
    public final int code;

    public AdEvent(AdRequest request, String name, Object data, int code) {
        this.request = request;
        this.name = name;
        this.data = data;
        this.code = code;
    }
}
