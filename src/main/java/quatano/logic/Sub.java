/*
 * A binary subtraction term whose getOp gives "-".
 */
package quatano.logic;

public class Sub extends BinTerm {
	private static final long serialVersionUID = 56374673218558206L;

	Sub(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return "-";
	}
}
