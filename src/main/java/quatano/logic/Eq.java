/*
 * A binary equality term whose getOp gives "=".
 */
package quatano.logic;

public class Eq extends BinTerm {
	private static final long serialVersionUID = -3199605814282961199L;

	Eq(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return "=";
	}
}
