/*
 * A binary multiplication term whose getOp gives "*".
 */
package quatano.logic;

public class Mul extends BinTerm {
	private static final long serialVersionUID = 6808658849212047565L;

	Mul(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return "*";
	}
}
