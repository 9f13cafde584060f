package quatano.utils.func;

/**
 * A function of one argument.
 */
public interface Func1<A, R> {
	R exe(A arg);
}
