/*
 * A binary comparison term whose getOp gives "<".
 */
package quatano.logic;

public class Lt extends BinTerm {
	private static final long serialVersionUID = 8267939230086672697L;

	Lt(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return "<";
	}
}
