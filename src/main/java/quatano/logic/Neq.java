/*
 * A binary inequality term whose getOp gives "!=".
 */
package quatano.logic;

public class Neq extends BinTerm {
	private static final long serialVersionUID = -3194886050900199636L;

	Neq(Term lhs, Term rhs) {
		super(lhs, rhs);
	}	
	@Override
	public String getOp() {
		return "!=";
	}
}
