/*
 * Marker type for visitors whose reflectively found visit methods return T.
 */
package quatano.utils.visitors;

public interface IVisitor<T> {
}
