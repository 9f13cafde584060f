/*
 * Wraps a variable in a term whose getOp gives "next".
 */
package quatano.logic;

public class NextNodeVar extends VarModTerm {
	private static final long serialVersionUID = 6381943291702556779L;

	NextNodeVar(Var var) {
		super(var);
	}

	@Override
	protected String getOp() {
		return "next";
	}
}
