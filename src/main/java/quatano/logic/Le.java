/*
 * A binary comparison term whose getOp gives "<=".
 */
package quatano.logic;

public class Le extends BinTerm {
	private static final long serialVersionUID = -4761861609674620351L;

	Le(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return "<=";
	}
}
