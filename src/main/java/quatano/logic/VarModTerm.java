package quatano.logic;

/**
 * A Var wrapped with an operation, printed as (op var).
 */
public abstract class VarModTerm extends Term {
	private static final long serialVersionUID = -1475232508664193018L;

	private final Var var;

	VarModTerm(Var var) {
		this.var = var;
	}

	public Var getVar() {
		return var;
	}

	@Override
	public String toString() {
		return "(" + getOp() + " " + var + ")";
	}

	protected abstract String getOp();
}
