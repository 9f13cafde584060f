/*
 * Holds one node of a symbolic execution graph: a symbolic variable state plus an ordered list of
 * guarded transitions to successors, each guard a logic Term. The branch setters replace the whole
 * list. splitSucc, unfoldTransition and splitTransition rewrite single entries in place, building
 * guards with Factory and effects with SymState. Ids come from a static counter shared by all
 * instances, so resetAudoId must run before building a new graph if ids should restart at zero.
 */
package quatano.sym;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import quatano.logic.Factory;
import quatano.logic.Term;
import quatano.logic.visitors.Simplifier;
import quatano.utils.collection.CollectionUtils;
import quatano.utils.func.Func1;

public class BlockState {

	private static int autoId = 0; 

	/**
	 * Each new instance takes the next counter value, e.g. 0, 1, 2 for the first three states
	 * after a reset.
	 */
	private final int id = autoId++;

	private SymState symState = new SymState();

	private List<StateTransition> transitions = new ArrayList<StateTransition>(10);

	/** 
	 * Marks this state as an error state.
	 * */
	private boolean isError = false;

	private Factory factory = Factory.instance;

	public int getId() {
		return id;
	}

	public List<StateTransition> getTransitions() {
		return transitions;
	}

	public StateTransition getTransition(int i) {
		return transitions.get(i);
	}

	public static void resetAudoId() {
		autoId = 0;
	}

	public List<BlockState> getImmSuccStates() {
		return CollectionUtils.select(transitions, new Func1<StateTransition, BlockState>(){
			public BlockState exe(StateTransition arg) {
				return arg.getDest();
			}});
	}

	/**
	 * Depth-first walk, since push puts successors at the front of the work list. The result
	 * starts with this state and lists each reachable state once. The visited set stops cycles,
	 * and null destinations are skipped.
	 */
	public List<BlockState> getAllSuccState() {
		LinkedList<BlockState> allSuccStates = new LinkedList<BlockState>();
		LinkedList<BlockState> workList = new LinkedList<BlockState>();
		workList.add(this);
		Set<BlockState> visited = new HashSet<BlockState>();
		while (!workList.isEmpty()) {
			BlockState bs = workList.removeFirst();
			if (! visited.add(bs)) {
				continue;
			}
			allSuccStates.add(bs);
			for (BlockState succ : bs.getImmSuccStates()) {
				if (succ == null) continue;
				workList.push(succ);
			}
		}
		return allSuccStates;
	}

	public void set2wayBranch(Term cond, BlockState thenState, BlockState elseState) {
		transitions.clear();
		transitions.add(new StateTransition(this, thenState, cond));
		// Index 0 holds the then transition and index 1 the else transition, and
		// update2wayBranchDests relies on this layout.
		transitions.add(new StateTransition(this, elseState, factory.mkNot(cond)));
	}

	public void setNoSucc() {
		transitions.clear();
	}

	public void setSingleSuccState(BlockState succState) {
		transitions.clear();
		transitions.add(new StateTransition(this, succState, factory.mkBool(true)));
	}

	/**
	 * Example: transition 1 with guard g becomes g ∧ cond to thenState at 1, and g ∧ ¬cond to
	 * elseState at 2; later entries shift up by one.
	 */
	public void splitSucc(int succBlockIdx, Term cond, BlockState thenState, BlockState elseState) {
		StateTransition oldTr = transitions.get(succBlockIdx);
		StateTransition t1 = new StateTransition(this, thenState, factory.mkAnd(oldTr.getGuard(), cond));
		StateTransition t2 = new StateTransition(this, elseState, factory.mkAnd(oldTr.getGuard(), factory.mkNot(cond)));
		transitions.set(succBlockIdx, t1);
		transitions.add(succBlockIdx+1, t2);
	}

	/**
	 * Compares destinations by identity and returns the first match, or -1 if none matches.
	 */
	public int findSuccStateIdx(BlockState succToFind) {
		int idx = 0;
		for (StateTransition tr : transitions) {
			if (tr.getDest() == succToFind) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	public SymState getSymState() {
		return symState;
	}

	public Term getVarSymVal(String varName) {
		return symState.getSymValue(varName);
	}

	public void setVarSymVal(String varName, Term symVal) {
		// Keeps whatever SymState setSymValue returns as the held state.
		symState = symState.setSymValue(varName, symVal);
	}

	public boolean isError() {
		return isError;
	}

	public boolean isLeaf() {
		return transitions.isEmpty();
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public void simplifyAllTerms() {
		Simplifier simplifier = new Simplifier();
		for (StateTransition tr : transitions) {
			tr.setGuard(simplifier.simplify(tr.getGuard()));
		}
		symState.simplifyTerms(simplifier);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("\n");
		if (isError) {
			sb.append("<ERROR>\n");
		}
		sb.append("id: " + id + "\n");
		sb.append(symState);
		return sb.substring(1);
	}

	/**
	 * With both destinations present it only retargets entries 0 and 1, so two transitions must
	 * already be in the list. A missing branch falls back to one unconditional transition, or to
	 * none.
	 */
	public void update2wayBranchDests(BlockState thenState, BlockState elseState) {
		if (thenState == null && elseState == null) {
			setNoSucc();
		} else if (thenState == null) {
			setSingleSuccState(elseState);
		} else if (elseState == null) {
			setSingleSuccState(thenState);
		} else {
			transitions.get(0).setDest(thenState);
			transitions.get(1).setDest(elseState);
		}
	}

	/**
	 * Inserts, just before the self-loop trans, a transition covering two passes round it. Its
	 * guard is the loop guard combined with the same guard rewritten through the merged effects of
	 * the first pass. trans itself stays in the list. An absent or non-looping transition raises
	 * RuntimeException.
	 */
	public void unfoldTransition(StateTransition trans) {
		int idx = transitions.indexOf(trans);
		if (idx == -1) {
			throw new RuntimeException("Transition not found in this state");
		}
		if (trans.getSource() != trans.getDest()) {
			throw new RuntimeException("Cannot unfold non-looping transition");
		}
		StateTransition newTrans = new StateTransition(trans.getSource(), trans.getDest());
		SymState mergedEffects = SymState.mergeStates(trans.getEffects(), trans.getDest().getSymState());
		SymState newEffects = SymState.mergeStates(mergedEffects, trans.getEffects());
		Term newGuard = factory.mkAnd(
				trans.getGuard(), 
				SymState.updateExpr(trans.getGuard().clone(), mergedEffects));
		newTrans.setGuard(newGuard);
		newTrans.appendEffects(newEffects);
		transitions.add(idx, newTrans);
	}

	public boolean splitTransition(StateTransition tr, List<StateTransition> dests) {
		int idx = transitions.indexOf(tr);
		if (idx == -1) {
			throw new RuntimeException("State not found");
		}
		return splitTransition(idx, dests);
	} 

	/**
	 * Replaces transition i with one composed transition per entry of dests. The guard is condI ∧
	 * the dest guard with trI's effects substituted, and the effects are trI's followed by the
	 * dest's. Later entries are inserted at i, so the order ends up reversed: dests A, B, C give
	 * C, B, A at i..i+2. An empty dests returns false and leaves the list as it was.
	 */
	public boolean splitTransition(int i, List<StateTransition> dests) { 
		if (dests.isEmpty()) {
			return false;
		}
		StateTransition trI = transitions.get(i);
		Term condI = trI.getGuard();
		for (int j = 0; j < dests.size(); j++) {
			StateTransition succSuccJ = dests.get(j);
			Term updatedSuccJGuard = SymState.updateExpr(succSuccJ.getGuard().clone(), trI.getEffects());
			StateTransition newTrJ = new StateTransition(this, 
					succSuccJ.getDest(), 
					factory.mkAnd(condI, updatedSuccJGuard));
			newTrJ.appendEffects(trI.getEffects());
			newTrJ.appendEffects(succSuccJ.getEffects());
			if (j == 0) {
				transitions.set(i, newTrJ);
			} else {
				transitions.add(i, newTrJ);
			}
		}
		return true;
	}

}
