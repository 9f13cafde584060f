/*
 * A term carrying a hop count; it prints as its class name and count in parentheses, e.g.
 * "(NotEndOfList 2)".
 */
package quatano.logic;

public class NotEndOfList extends Term {
	private static final long serialVersionUID = 5040756875330533693L;

	private final int hops;

	public NotEndOfList(int hops) {
		this.hops = hops;
	}

	public int getHops() {
		return hops;
	}

	@Override
	public String toString() {
		return "(" + super.toString() + " " + hops + ")";
	}
}
