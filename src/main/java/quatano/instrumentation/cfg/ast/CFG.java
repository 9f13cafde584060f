package quatano.instrumentation.cfg.ast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javassist.ClassPool;
import javassist.CtMethod;
import javassist.NotFoundException;
import javassist.bytecode.BadBytecode;
import javassist.bytecode.CodeIterator;
import javassist.bytecode.analysis.ControlFlow;

import quatano.instrumentation.bytecode.BytecodeInstruction;

/**
 * The control-flow graph of a method, one BasicBlock per block of javassist's ControlFlow.
 * Exception handlers are not modelled.
 */
public class CFG {

	private final CFGMethodInfo srcMethod;

	BasicBlock entryBlock;

	public CFG(ClassPool cp, CFGMethodInfo srcMethod) throws NotFoundException, BadBytecode {
		this.srcMethod = srcMethod;
		CtMethod method = cp.get(srcMethod.className).getMethod(srcMethod.methodName, srcMethod.methodType);
		ControlFlow.Block[] blocks = new ControlFlow(method).basicBlocks();
		CodeIterator code = method.getMethodInfo2().getCodeAttribute().iterator();

		Map<ControlFlow.Block, BasicBlock> bbs = new HashMap<ControlFlow.Block, BasicBlock>();
		for (ControlFlow.Block block : blocks) {
			BasicBlock bb = new BasicBlock(this);
			int end = block.position() + block.length();
			code.move(block.position());
			while (code.hasNext() && code.lookAhead() < end) {
				int pos = code.next();
				bb.getInstructions().add(new BytecodeInstruction(code, pos));
			}
			bbs.put(block, bb);
			if (block.position() == 0) {
				entryBlock = bb;
			}
		}

		for (ControlFlow.Block block : blocks) {
			BasicBlock bb = bbs.get(block);
			if (block.exits() == 1) {
				bb.setThenBlock(bbs.get(block.exit(0)));
			} else if (block.exits() >= 2) {
				// The then block is the one the branch jumps to, the else block the fall-through.
				int thenIdx = block.exit(0).position() == block.position() + block.length() ? 1 : 0;
				bb.setThenBlock(bbs.get(block.exit(thenIdx)));
				bb.setElseBlock(bbs.get(block.exit(1 - thenIdx)));
			}
		}
	}

	public CFGMethodInfo getSrcMethod() {
		return srcMethod;
	}

	public BasicBlock getEntryBlock() {
		return entryBlock;
	}

	/**
	 * @return true when every block reachable from the entry and each of its successors agree on
	 *         the edges between them, false otherwise
	 */
	public boolean checkRep() {
		Set<BasicBlock> visited = new HashSet<BasicBlock>();
		LinkedList<BasicBlock> workList = new LinkedList<BasicBlock>();
		if (entryBlock != null) {
			workList.add(entryBlock);
		}
		while (!workList.isEmpty()) {
			BasicBlock bb = workList.removeFirst();
			if (!visited.add(bb)) {
				continue;
			}
			for (BasicBlock succ : new BasicBlock[] { bb.getThenBlock(), bb.getElseBlock() }) {
				if (succ == null) {
					continue;
				}
				if (!succ.predecessors.contains(bb)) {
					return false;
				}
				workList.add(succ);
			}
			for (BasicBlock pred : bb.predecessors) {
				if (pred.getThenBlock() != bb && pred.getElseBlock() != bb) {
					return false;
				}
			}
		}
		return true;
	}
}
