package quatano.utils.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import quatano.utils.func.Func1;
import quatano.utils.func.Pred;

public class CollectionUtils {

	/**
	 * Maps each element with the function, keeping the collection's order.
	 */
	public static <A, R> List<R> select(Collection<? extends A> collection, Func1<? super A, ? extends R> func) {
		List<R> result = new ArrayList<R>(collection.size());
		for (A e : collection) {
			result.add(func.exe(e));
		}
		return result;
	}

	/**
	 * Keeps the elements for which the predicate holds, in the collection's order.
	 */
	public static <T> List<T> where(Collection<? extends T> collection, Pred<? super T> pred) {
		List<T> result = new ArrayList<T>();
		for (T e : collection) {
			if (pred.exe(e)) {
				result.add(e);
			}
		}
		return result;
	}
}
