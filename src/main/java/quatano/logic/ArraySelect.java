/*
 * An array read term that keeps the array in the left slot and the index in the right; it prints
 * as array[index], e.g. a[i].
 */
package quatano.logic;

public class ArraySelect extends BinTerm {
	private static final long serialVersionUID = 7099559800515673572L;

	public ArraySelect(Term array, Term index) {
		super(array, index);
	}

	public Term getArray() {
		return lhs;
	}

	public Term getIndex() {
		return rhs;
	}

	public void setArray(Term array) {
		setLhs(array);
	}

	public void setIndex(Term index) {
		setRhs(index);
	}

	@Override
	public String getOp() {
		return "select";
	}

	@Override
	public String toString() {
		return String.format("%s[%s]", getArray(), getIndex());
	}

}
