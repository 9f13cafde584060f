/*
 * A binary term for addition whose getOp gives "+".
 */
package quatano.logic;

public class Add extends BinTerm {
	private static final long serialVersionUID = 7820954757117507217L;

	Add(Term lhs, Term rhs) {
		super(lhs, rhs);
	}

	@Override
	public String getOp() {
		return "+";
	}
}
