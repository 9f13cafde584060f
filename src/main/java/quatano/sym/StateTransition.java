package quatano.sym;

import quatano.logic.Term;

/**
 * A guarded transition between two block states, with the effects taken along it.
 */
public class StateTransition {

	private final BlockState source;

	private BlockState dest;

	private Term guard;

	private SymState effects = new SymState();

	public StateTransition(BlockState source, BlockState dest) {
		this.source = source;
		this.dest = dest;
	}

	public StateTransition(BlockState source, BlockState dest, Term guard) {
		this(source, dest);
		this.guard = guard;
	}

	public BlockState getSource() {
		return source;
	}

	public BlockState getDest() {
		return dest;
	}

	public void setDest(BlockState dest) {
		this.dest = dest;
	}

	public Term getGuard() {
		return guard;
	}

	public void setGuard(Term guard) {
		this.guard = guard;
	}

	public SymState getEffects() {
		return effects;
	}

	/**
	 * The appended effects happen after the ones this transition already has.
	 */
	public void appendEffects(SymState moreEffects) {
		effects = SymState.mergeStates(effects, moreEffects);
	}

	/**
	 * The guard, then one line per effect.
	 */
	@Override
	public String toString() {
		String effectsText = effects.toString();
		return effectsText.isEmpty() ? String.valueOf(guard) : guard + "\n" + effectsText;
	}
}
