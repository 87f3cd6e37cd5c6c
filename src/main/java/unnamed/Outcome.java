package unnamed;

/** How an ad request ended: {@link AdFailure}, {@link AdEvent} or {@link Closed}. */
public abstract class Outcome {
}
