/*
 * A binary comparison term whose getOp gives ">=".
 */
package quatano.logic;

public class Ge extends BinTerm {
	private static final long serialVersionUID = -3561654308923934712L;

	Ge(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return ">=";
	}
}
