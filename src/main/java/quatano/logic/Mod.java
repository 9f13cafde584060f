/*
 * A binary remainder term whose getOp gives "%".
 */
package quatano.logic;

public class Mod extends BinTerm {
	private static final long serialVersionUID = 8162045968375469981L;

	Mod(Term lhs, Term rhs) {
		super(lhs, rhs);
	}
	
	@Override
	public String getOp() {
		return "%";
	}

}
