/*
 * An integer constant term that prints its decimal value, so IntConsts with the same value are
 * equal under Term's equality.
 */
package quatano.logic;

public class IntConst extends Term {
	private static final long serialVersionUID = 776832981382698443L;

	private final int intConst;

	IntConst(int intConst) {
		this.intConst = intConst;
	}
	
	public int getIntConst() {
		return intConst;
	}

	@Override
	public String toString() {
		return Integer.toString(intConst);
	}
}
