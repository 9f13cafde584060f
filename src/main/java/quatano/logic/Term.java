/*
 * Base of all logic terms. Equality and hashing both go by toString, so two terms with the same
 * printed form are equal whatever their classes. clone hands the copy to a CloneVisitor, and by
 * default a term prints its simple class name.
 */
package quatano.logic;

import java.io.Serializable;

import quatano.logic.visitors.CloneVisitor;

public abstract class Term implements Cloneable, Serializable {
	private static final long serialVersionUID = 5237152051442992546L;

	/**
	 * Optional associated variable, null until setMyVar is called.
	 */
	private Var myVar = null;

	public Var getMyVar() {
		return myVar;
	}

	public void setMyVar(Var myVar) {
		this.myVar = myVar;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Term))
			return false;
		return toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public Term clone() {
		return new CloneVisitor().clone(this);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
