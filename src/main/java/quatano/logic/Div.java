/*
 * A binary term for division whose getOp gives "/".
 */
package quatano.logic;

public class Div extends BinTerm {
	private static final long serialVersionUID = 72493613829463993L;

	Div(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return "/";
	}
}
