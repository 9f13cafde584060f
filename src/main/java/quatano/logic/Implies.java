/*
 * A binary implication term whose getOp gives "implies".
 */
package quatano.logic;

public class Implies extends BinTerm {
	private static final long serialVersionUID = 755137524781722501L;

	Implies(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return "implies";
	}
}
