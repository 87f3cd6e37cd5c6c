package unnamed;

/** Marker type. */
public interface Tag {
}
