/*
 * Marker interface extending Tag, adding no members.
 */
package unnamed;

public interface Tagged extends Tag {
}
