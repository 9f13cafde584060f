/*
 * A binary comparison term whose getOp gives ">".
 */
package quatano.logic;

public class Gt extends BinTerm {
	private static final long serialVersionUID = 8813278094815724516L;

	Gt(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return ">";
	}
}
