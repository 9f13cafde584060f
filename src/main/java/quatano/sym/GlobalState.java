package quatano.sym;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import quatano.logic.Factory;
import quatano.logic.Var;
import quatano.utils.collection.CollectionUtils;
import quatano.utils.func.Func1;
import quatano.utils.func.Pred;

public class GlobalState {

	/**
	 * Name of the int var the constructor registers, which computeMutableVars always marks
	 * mutable.
	 */
	public static final String STATE_ID = "id";

	private final Var stateIdVar;

	private BlockState entryBlockState;

	/**
	 * Keyed by name in insertion order. addVar with an existing name replaces the var but keeps
	 * its original position.
	 */
	private LinkedHashMap<String, Var> allVars = new LinkedHashMap<>();

	/**
	 * Null until computeMutableVars runs with an entry state set.
	 */
	private Set<String> mutableVarNames;

	private List<Var> inputParams = new LinkedList<>();

	public GlobalState() {
		this.stateIdVar = Factory.instance.mkVar(STATE_ID, Factory.instance.INT_SORT);
		allVars.put(STATE_ID, stateIdVar);
	}

	public void addVar(Var var) {
		allVars.put(var.getVarName(), var);
	}

	public Collection<Var> getVars() {
		// Returns the map's live values view, so later addVar calls show through it.
		return allVars.values();
	}


	public Set<String> getMutableVarNamesCopy() {
		return new LinkedHashSet<>(mutableVarNames);
	}

	public boolean isConstVar(Var var) {
		// A var is constant when it is registered here but no reachable state's symbolic state
		// names it. This needs computeMutableVars to have built the set first.
		if (allVars.containsKey(var.getVarName()) && !mutableVarNames.contains(var.getVarName()))
			return true;
		else
			return false;
	}


	public BlockState getEntryBlockState() {
		return entryBlockState;
	}

	public void setEntryBlockState(BlockState entryBlockState) {
		this.entryBlockState = entryBlockState;
	}

	public Collection<BlockState> getErrorStates() {
		return CollectionUtils.where(entryBlockState.getAllSuccState(), new Pred<BlockState>() {
			@Override
			public Boolean exe(BlockState e) {
				return e.isError();
			}
		});
	}

	public Collection<BlockState> getLeafStates() {
		return CollectionUtils.where(entryBlockState.getAllSuccState(), new Pred<BlockState>() {
			@Override
			public Boolean exe(BlockState e) {
				return e.isLeaf();
			}
		});
	}

	public BlockState findStateById(final int id) {
		List<BlockState> states = CollectionUtils.where(entryBlockState.getAllSuccState(), new Pred<BlockState>() {
			@Override
			public Boolean exe(BlockState e) {
				if (e.getId() == id)
					return true;
				else
					return false;
			}
		});

		// Returns the first match in getAllSuccState order, or null when no state has the id.
		if (states.isEmpty()) return null;
		else return states.get(0);
	}


	public List<Var> getInputParams() {
		// Returns the live list, so changes made by callers affect this object.
		return inputParams;
	}

	public void addInputParam(Var var) {
		this.inputParams.add(var);
	}

	public void computeMutableVars() {
		// Leaves any earlier set in place when there is no entry state.
		if (entryBlockState == null) return;

		mutableVarNames = new LinkedHashSet<>();

		mutableVarNames.add(stateIdVar.getVarName());
		// A name counts as mutable if any reachable state's symbolic state lists it.
		for (BlockState bs : entryBlockState.getAllSuccState()) {
			mutableVarNames.addAll(bs.getSymState().getVarNames());
		}
	}


	public Var getVarByName(String varName) {
		return allVars.get(varName);
	}

	public Collection<StateTransition> getAllTransitions() {
		List<StateTransition> transitions = new LinkedList<>();
		for (BlockState bs : entryBlockState.getAllSuccState())
			transitions.addAll(bs.getTransitions());
		return transitions;
	}

	public void eliminateState(BlockState bs) {
		if (bs == entryBlockState) 
			throw new RuntimeException("Cannot eliminate entry state");

		if (bs.isLeaf()) 
			throw new RuntimeException("Cannot eliminate leaf state");
		
		if (!entryBlockState.getAllSuccState().contains(bs))
			throw new RuntimeException("The given state is not in this state graph");

		// The outgoing transitions are read once and reused for every incoming transition.
		List<StateTransition> outTrans = bs.getTransitions();

		List<BlockState> succStates = CollectionUtils.select(outTrans, new Func1<StateTransition, BlockState>() {
			@Override
			public BlockState exe(StateTransition arg) {
				return arg.getDest();
			}});
		if (succStates.contains(bs)) {
			throw new RuntimeException("Cannot eliminate state with self loop");
		}

		// Incoming transitions are found by scanning every reachable transition for one whose
		// destination is bs itself.
		Collection<StateTransition> trans = getAllTransitions();
		Collection<StateTransition> inTrans = CollectionUtils.where(trans, new Pred<StateTransition>() {
			@Override
			public Boolean exe(StateTransition e) {
				if (e.getDest() == bs) return true;
				else return false;
			}});

		// The effects of bs are appended to each incoming transition before its source splits it
		// against the outgoing transitions of bs.
		for (StateTransition inTr : inTrans) {
			inTr.appendEffects(bs.getSymState());
			inTr.getSource().splitTransition(inTr, outTrans);
		}
	}


	//
	// Visualization
	//

	public String toDot() {
		// The order of visitedTransitions fixes the c-numbers shared by the edge labels and the
		// legend rows.
		StringBuilder sb = new StringBuilder();
		// Visit body recursively
		Set<BlockState> visited = new HashSet<>();
		List<StateTransition> visitedTransitions = new LinkedList<>();
		sb.append("digraph SymStates {\n");
		visitBlockState(entryBlockState, sb, visited, visitedTransitions);

		// Print implications
		StringBuilder legend = new StringBuilder(
				"<<table BORDER=\"0pt\" CELLBORDER=\"0pt\" CELLPADDING=\"3pt\" CELLSPACING=\"0pt\">");
		for (int i = 0; i < visitedTransitions.size(); ++i) {
			StateTransition tr = visitedTransitions.get(i);
			// Each row escapes < and > and turns newlines into <br/> so the text fits the
			// HTML-like label.
			legend.append(String.format("<tr><td align=\"right\">c%s:</td><td align=\"left\">%s</td></tr>", i,
					tr.toString().replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\\n", "<br/>")));
		}
		legend.append("</table>>");
		sb.append(String.format("  %s [shape=plaintext, label=%s];\n", "legend", legend.toString()));

		sb.append("}\n");
		return sb.toString();
	}

	private static void visitBlockState(BlockState blockState, StringBuilder sb, Set<BlockState> visited,
			List<StateTransition> visitedTransitions) {
		// add returns false for a state already seen, which stops cycles and repeat visits. The
		// node label turns each toString line into a table row and every colon into a cell break,
		// so "x: 5" shows x: right-aligned beside 5.
		if (!visited.add(blockState))
			return;
		// Print node for this block
		sb.append(String.format(
				"  %s [shape=box, label=<<table BORDER=\"0pt\" CELLBORDER=\"0pt\" CELLPADDING=\"3pt\" CELLSPACING=\"0pt\"><tr><td align=\"right\">%s</td></tr></table>>];\n",
				getBlockId(blockState),
				blockState
				.toString()
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;")
				.replaceAll("\\n", "</td></tr><tr><td align=\"right\">")
				.replaceAll(":", ":</td><td align=\"left\">")));

		// Print graph edges to the successors
		for (StateTransition tr : blockState.getTransitions()) {
			// Create edge to the successor
			BlockState succ = tr.getDest();
			// Each number is assigned before recursing, so numbering is depth-first. With entry
			// edges to A and B, c0 is entry to A, the edges below A follow, and entry to B comes
			// after them.
			visitedTransitions.add(tr);
			sb.append(String.format("  %s -> %s [label=\"c%s\"];\n", getBlockId(blockState), getBlockId(succ),
					visitedTransitions.size() - 1));
			visitBlockState(succ, sb, visited, visitedTransitions);
		}
	}

	private static String getBlockId(BlockState bb) {
		// Node names come only from getId, so two states sharing an id would merge in the drawing.
		return String.format("bs_%s", bb.getId());
	}



}
