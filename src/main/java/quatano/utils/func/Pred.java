package quatano.utils.func;

/**
 * A condition on one element.
 */
public interface Pred<T> {
	Boolean exe(T e);
}
