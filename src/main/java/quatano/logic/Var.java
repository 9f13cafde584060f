package quatano.logic;

/**
 * A variable of a sort. Factory.mkVar interns Vars by name.
 */
public class Var extends Term {
	private static final long serialVersionUID = 3318562099270631848L;

	private final String varName;

	private final Sort sort;

	Var(String varName, Sort sort) {
		this.varName = varName;
		this.sort = sort;
	}

	public String getVarName() {
		return varName;
	}

	public Sort getSort() {
		return sort;
	}

	@Override
	public String toString() {
		return varName;
	}
}
