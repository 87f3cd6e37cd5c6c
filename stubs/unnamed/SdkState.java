package unnamed;

/** Stand-in for the CSJ ad SDK's readiness flag. */
public final class SdkState {
    public static volatile boolean initialized;
}
