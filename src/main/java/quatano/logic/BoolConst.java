/*
 * A boolean constant term; it prints "true" or "false", and Term's string-based equality also goes
 * by that text.
 */
package quatano.logic;

public class BoolConst extends Term {
	private static final long serialVersionUID = -4050838430994397128L;

	private final boolean boolConst;

	BoolConst(boolean boolConst) {
		this.boolConst = boolConst;
	}
	
	public boolean getBoolConst() {
		return boolConst;
	}

	@Override
	public String toString() {
		return Boolean.toString(boolConst);
	}
}
