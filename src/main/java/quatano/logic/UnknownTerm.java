package quatano.logic;

/**
 * A term known only by its text, which it prints.
 */
public class UnknownTerm extends Term {
	private static final long serialVersionUID = -7920351442869005437L;

	private final String text;

	UnknownTerm(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
