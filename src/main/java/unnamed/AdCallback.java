/*
 * Turns the end of an ad request into the single reply to its Dart method call, and forwards
 * intermediate ad events to the shared event sink. Failures reply through
 * AdRouterPlugin.replyNotShown. Any other outcome becomes an ordered map whose success flag
 * depends on the request type and on whether a reward came.
 */
package unnamed;

/** Answers the Dart call behind an ad request and pushes its events. */
public final class AdCallback {
    public final String callId;
    public final AdRouterPlugin plugin;
    public final MethodChannelResult result;

    public AdCallback(String callId, AdRouterPlugin plugin, MethodChannelResult result) {
        this.callId = callId;
        this.plugin = plugin;
        this.result = result;
    }

    /** The one reply, with the same keys as {@link AdRouterPlugin#replyNotShown}. */
    public void onOutcome(AdRequest request, Outcome outcome) {
        // Runs before any reply, so the call id is released even on the failure path.
        plugin.callIds.remove(callId);
        if (outcome instanceof AdFailure) {
            AdRouterPlugin.replyNotShown(result, callId, request.platform, request.posId, ((AdFailure) outcome).reason);
            return;
        }
        // Anything else is an AdEvent (its name is the outcome) or a Closed.
        String name = outcome instanceof AdEvent ? ((AdEvent) outcome).name : null;
        Throwable error = outcome instanceof Closed ? ((Closed) outcome).error : null;
        String message = error == null ? null : error.getMessage();
        boolean closed = name == null;
        // A splash succeeds once it closes, a rewarded ad only once it has rewarded.
        boolean success = closed && error == null && (request.type.equals("splash") || request.rewarded);
        result.success(Maps.ofPairs(new KeyValue[]{new KeyValue("callId", callId), new KeyValue("outcome", closed ? "closed" : name), new KeyValue("closed", closed), new KeyValue("platform", request.platform),
                new KeyValue("posId", request.posId), new KeyValue("reason", closed ? message : name), new KeyValue("success", success), new KeyValue("error", message)}));
    }

    /** Pushes the event to Dart when it listens. */
    public void onEvent(AdEvent event) {
        EventSink sink = Util.eventSink;
        // Events sent while Dart is not listening are dropped, not queued.
        if (sink == null) return;
        sink.success(Maps.ofPairs(new KeyValue[]{new KeyValue("callId", callId), new KeyValue("event", event.name), new KeyValue("platform", event.request.platform),
                new KeyValue("posId", event.request.posId), new KeyValue("data", event.data), new KeyValue("code", event.code)}));
    }
}
