/*
 * A named function application term that keeps its return sort beside its argument terms.
 */
package quatano.logic;

public class App extends N_aryTerm {
	private static final long serialVersionUID = -4389744672355747764L;

	private final String appName;
	private final Sort retSort;

	public App(String name, Sort retSort, Term[] args) {
		super(args);
		this.appName = name;
		this.retSort = retSort;
	}

	public String getAppName() {
		return appName;
	}

	public Sort getRetSort() {
		return retSort;
	}

	@Override
	public String getOp() {
		return "App";
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Term t : terms)
			sb.append(", ").append(t);
		// Each argument is prefixed with ", " and substring(2) drops the first prefix, so f with x
		// and 1 prints "f(x, 1)", and f with no arguments prints "f()".
		return String.format("%s(%s)", getAppName(),
				sb.length() == 0 ? "" : sb.substring(2));
	}
}
