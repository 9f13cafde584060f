/*
 * A string constant term that prints its raw text without quotes, so it equals any term with the
 * same printed form.
 */
package quatano.logic;

public class StrConst extends Term {
	private static final long serialVersionUID = -5237642260256589125L;

	private final String strValue;

	StrConst(String strValue) {
		this.strValue = strValue;
	}
	
	public String getStrConst() {
		return strValue;
	}

	@Override
	public String toString() {
		return strValue;
	}
}
