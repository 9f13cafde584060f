/*
 * A term carrying a hop count; it prints as its class name and count in parentheses, e.g.
 * "(EndOfList 3)".
 */
package quatano.logic;

public class EndOfList extends Term {
	private static final long serialVersionUID = 4527223977415093388L;

	private final int hops;

	public EndOfList(int hops) {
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
