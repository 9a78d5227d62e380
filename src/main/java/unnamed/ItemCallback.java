/*
 * Declares no methods, so it only gives BaseItem's callback a type.
 */
package unnamed;

public interface ItemCallback {
}
