package quatano.logic;

/**
 * Wraps a Var with a given op. It is made by Factory.mkSpecialVar.
 */
public class SpecialVar extends VarModTerm {
	private static final long serialVersionUID = 4418302770594316612L;

	private final String op;

	SpecialVar(Var var, String op) {
		super(var);
		this.op = op;
	}

	@Override
	protected String getOp() {
		return op;
	}
}
