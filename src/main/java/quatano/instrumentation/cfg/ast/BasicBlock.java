package quatano.instrumentation.cfg.ast;

import java.util.ArrayList;
import java.util.List;

import quatano.instrumentation.bytecode.BytecodeInstruction;

/**
 * A basic block of a CFG. A block ending in a conditional branch has the branch target as its then
 * block and the fall-through as its else block; a block ending in goto, or falling into the next
 * one, has only a then block; one ending in a return or athrow has neither.
 */
public class BasicBlock {

	private final CFG cfg;

	private final List<BytecodeInstruction> instructions = new ArrayList<BytecodeInstruction>();

	private BasicBlock thenBlock;

	private BasicBlock elseBlock;

	/**
	 * One entry per incoming edge, so a block that reaches this one by both edges is listed twice.
	 */
	final List<BasicBlock> predecessors = new ArrayList<BasicBlock>();

	BasicBlock(CFG cfg) {
		this.cfg = cfg;
	}

	public List<BytecodeInstruction> getInstructions() {
		return instructions;
	}

	public BasicBlock getThenBlock() {
		return thenBlock;
	}

	public BasicBlock getElseBlock() {
		return elseBlock;
	}

	public void removeInstruction(int index) {
		instructions.remove(index);
	}

	void setThenBlock(BasicBlock block) {
		thenBlock = block;
		block.predecessors.add(this);
	}

	void setElseBlock(BasicBlock block) {
		elseBlock = block;
		block.predecessors.add(this);
	}

	/**
	 * Drops the edge to the then block.
	 */
	public void disconnectThen() {
		thenBlock.predecessors.remove(this);
		thenBlock = null;
	}

	/**
	 * Takes this block, which has at most one successor, out of the graph: each edge into it, and the
	 * CFG's entry if it was the entry, now leads to that successor.
	 */
	public void removeMyself() {
		BasicBlock succ = thenBlock != null ? thenBlock : elseBlock;
		if (succ != null) {
			succ.predecessors.remove(this);
		}
		for (BasicBlock pred : predecessors) {
			if (pred.thenBlock == this) {
				pred.thenBlock = succ;
			} else {
				pred.elseBlock = succ;
			}
			if (succ != null) {
				succ.predecessors.add(pred);
			}
		}
		if (cfg.getEntryBlock() == this) {
			cfg.entryBlock = succ;
		}
		predecessors.clear();
		thenBlock = null;
		elseBlock = null;
	}
}
