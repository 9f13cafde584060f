package quatano.sym;

import java.util.LinkedList;

import quatano.logic.Term;

/**
 * The operand stack of a method as ConvVisitor sees it. Depth 0 is the top.
 */
public class SymStack {

	/**
	 * One stack slot: `sym` is the value in terms of the block's input variables, `expr` the value
	 * after the block's assignments so far.
	 */
	public static class Entry {
		public final Term sym;

		public final Term expr;

		public Entry(Term sym, Term expr) {
			this.sym = sym;
			this.expr = expr;
		}
	}

	private final LinkedList<Entry> entries = new LinkedList<Entry>();

	public void push(Term sym, Term expr) {
		push(new Entry(sym, expr));
	}

	public void push(Entry entry) {
		entries.addFirst(entry);
	}

	public Entry pop() {
		return entries.removeFirst();
	}

	public Entry peek() {
		return entries.getFirst();
	}

	public Entry peekAt(int depth) {
		return entries.get(depth);
	}

	/**
	 * A new stack with the same entries; the entries themselves are not changed by any operation.
	 */
	public SymStack copy() {
		SymStack copy = new SymStack();
		copy.entries.addAll(entries);
		return copy;
	}

	/**
	 * Inserts the entry with `depth` entries left above it.
	 */
	public void insertAt(int depth, Entry entry) {
		entries.add(depth, entry);
	}
}
