/*
 * Symbolically executes one basic block's bytecode. Each visit method pops and pushes SymStack
 * entries and writes results into the shared BlockState, so instructions must be visited in block
 * order against the same stack and state. Every stack entry carries two terms. The sym term is
 * written over the variables as named. The expr term is the same computation with each variable
 * replaced by its value so far in this block. Stores record expr terms in the block state, while
 * conditional jumps build their branch condition from sym terms.
 */
package quatano.sym;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.Descriptor;
import javassist.bytecode.LocalVariableAttribute;
import javassist.bytecode.MethodInfo;
import javassist.bytecode.Opcode;

import quatano.instrumentation.bytecode.BytecodeInstruction;
import quatano.instrumentation.bytecode.VisitorUnsupported;
import quatano.logic.Factory;
import quatano.logic.IntConst;
import quatano.logic.Sort;
import quatano.logic.Term;
import quatano.logic.Var;
import quatano.logic.visitors.TermTypeInference;
import quatano.logic.visitors.VarExtractor;

/**
 * Bytecode instruction visitor that converts bytecode instructions to SmSt
 * representation. Each of the class' visit methods handles corresponding
 * instruction and updates the block state.
 */
public class ConvVisitor extends VisitorUnsupported {

	/**
	 * Per-block variable values. It is read when a variable is loaded and written by stores, iinc,
	 * jumps and athrow.
	 */
	private final BlockState bbState;

	private final SymStack stack;

	private final ConstPool constPool;

	private final Factory factory;

	private final CodeAttribute ca;

	/**
	 * Null when the method carries no local variable table. It is passed as is to getLocalVarName
	 * for every slot lookup.
	 */
	private LocalVariableAttribute lva;
	
	private ClassPool cp;

	/**
	 * mi must have a code attribute, which javassist does not give abstract or native methods.
	 * constPool resolves the operands of new and invoke, and cp resolves parameter and return
	 * types.
	 */
	public ConvVisitor(BlockState bbState, SymStack stack, ClassPool cp, ConstPool constPool, MethodInfo mi) {
		this.bbState = bbState;
		this.stack = stack;
		this.cp = cp;
		this.constPool = constPool;
		this.ca = mi.getCodeAttribute();
		this.lva = (LocalVariableAttribute) ca.getAttribute(LocalVariableAttribute.tag);
		this.factory = Factory.instance;
	}

	/**
	 * A constant is its own value, so the same IntConst fills both sym and expr.
	 */
	private void pushInt(int x) {
		IntConst intConst = factory.mkInt(x);
		stack.push(intConst, intConst);
	}

	/**
	 * The variable itself becomes sym and its current block value becomes expr.
	 */
	private void pushVar(Var var) {
		stack.push(var, getVarSymValue(var));
	}

	/**
	 * Falls back to the variable itself when the block has not assigned it. For example, loading i
	 * before any store gives expr i, and after an istore of j+1 into i it gives that sum.
	 */
	private Term getVarSymValue(Var var) {
		Term symVal = bbState.getVarSymVal(var.getVarName());
		if (symVal == null) symVal = var; 
		return symVal;
	}


	@Override
	public void postVisit(BytecodeInstruction instr) {
	}

	@Override
	public void preVisit(BytecodeInstruction instr) {
	}

	//
	// Ignored
	//

	@Override
	public void visitNOP(BytecodeInstruction instr) {
	}

	
	
	//
	// Pushing into stack
	//

	@Override
	public void visitICONST_M1(BytecodeInstruction instr) {
		pushInt(-1);
	}

	@Override
	public void visitICONST_0(BytecodeInstruction instr) {
		pushInt(0);
	}

	@Override
	public void visitICONST_1(BytecodeInstruction instr) {
		pushInt(1);
	}

	@Override
	public void visitICONST_2(BytecodeInstruction instr) {
		pushInt(2);
	}

	@Override
	public void visitICONST_3(BytecodeInstruction instr) {
		pushInt(3);
	}

	@Override
	public void visitICONST_4(BytecodeInstruction instr) {
		pushInt(4);
	}

	@Override
	public void visitICONST_5(BytecodeInstruction instr) {
		pushInt(5);
	}
	
	@Override
	public void visitBIPUSH(BytecodeInstruction instr) {
		// The bipush operand is a signed byte.
		pushInt(instr.signedByteAt(1));
	}

	@Override
	public void visitSIPUSH(BytecodeInstruction instr) {
		// The operand is read as signed, so the pushed range is -32768 to 32767.
		pushInt(instr.s16bitAt(1));
	}
	
	@Override
	public void visitILOAD(BytecodeInstruction instr) {
		// The explicit slot index is one unsigned byte at offset 1; the _0 to _3 forms pass their
		// fixed index instead.
		visitILoad(instr, instr.byteAt(1));
	}
	
	@Override
	public void visitILOAD_0(BytecodeInstruction instr) {
		visitILoad(instr, 0);
	}
	
	@Override
	public void visitILOAD_1(BytecodeInstruction instr) {
		visitILoad(instr, 1);
	}
	
	@Override
	public void visitILOAD_2(BytecodeInstruction instr) {
		visitILoad(instr, 2);
	}
	
	@Override
	public void visitILOAD_3(BytecodeInstruction instr) {
		visitILoad(instr, 3);
	}
	
	/**
	 * The slot index is mapped to its table name, and an INT-sorted Var of that name is pushed, so
	 * the same slot yields the same name across loads and stores.
	 */
	protected void visitILoad(BytecodeInstruction instr, int idx) {
		String varName = CFG2StatesConverter.getLocalVarName(lva, idx);
		pushVar(factory.mkVar(varName, factory.INT_SORT));
	}
	

	@Override
	public void visitALOAD(BytecodeInstruction instr) {
		visitALoad(instr, instr.byteAt(1));
	}

	@Override
	public void visitALOAD_0(BytecodeInstruction instr) {
		visitALoad(instr, 0);
	}

	@Override
	public void visitALOAD_1(BytecodeInstruction instr) {
		visitALoad(instr, 1);
	}
	
	@Override
	public void visitALOAD_2(BytecodeInstruction instr) {
		visitALoad(instr, 2);
	}

	@Override
	public void visitALOAD_3(BytecodeInstruction instr) {
		visitALoad(instr, 3);
	}
	
	/**
	 * Every reference load is given the int array sort, whatever the slot's declared type.
	 */
	protected void visitALoad(BytecodeInstruction instr, int idx) {
		String varName = CFG2StatesConverter.getLocalVarName(lva, idx);
		pushVar(factory.mkVar(varName, factory.INT_ARRAY_SORT));
	}
	

	@Override
	public void visitISTORE(BytecodeInstruction instr) {
		visitIStore(instr, instr.byteAt(1));
	}
	
	@Override
	public void visitISTORE_0(BytecodeInstruction instr) {
		visitIStore(instr, 0);
	}
	
	@Override
	public void visitISTORE_1(BytecodeInstruction instr) {
		visitIStore(instr, 1);
	}
	
	@Override
	public void visitISTORE_2(BytecodeInstruction instr) {
		visitIStore(instr, 2);
	}
	
	@Override
	public void visitISTORE_3(BytecodeInstruction instr) {
		visitIStore(instr, 3);
	}

	/**
	 * Only expr is kept, so the stored value is written over the block-entry values. For example,
	 * if y was earlier set to 2, then iload y, iconst_1, iadd, istore x records x as mkAdd(2, 1).
	 */
	protected void visitIStore(BytecodeInstruction instr, int idx) {
		SymStack.Entry e = stack.pop();
		String varName = CFG2StatesConverter.getLocalVarName(lva, idx);
		bbState.setVarSymVal(varName, e.expr);
	}
	
	@Override 
	public void visitIALOAD(BytecodeInstruction instr) {
		// The index is on top and the array beneath it. The select is built on both terms so sym
		// and expr stay parallel.
		SymStack.Entry index = stack.pop();
		SymStack.Entry array = stack.pop();
		stack.push(
				factory.mkArraySelect(array.sym, index.sym),
				factory.mkArraySelect(array.expr, index.expr)
				);
	}
	
	@Override
	public void visitIASTORE(BytecodeInstruction instr) {
		SymStack.Entry value = stack.pop();
		SymStack.Entry index = stack.pop();
		SymStack.Entry array = stack.pop();
		// The variable to update is taken from array.expr by VarExtractor with the int array sort.
		// Its new value is a store term over that expr, so successive stores into one array nest.
		Var targetVar = new VarExtractor().extractVar(array.expr, factory.INT_ARRAY_SORT);
		bbState.setVarSymVal(targetVar.getVarName(),
				factory.mkArrayStore(array.expr, index.expr, value.expr)
				);
	}

	
	@Override
	public void visitPOP(BytecodeInstruction instr) {
		stack.pop();
	}

	@Override
	public void visitPOP2(BytecodeInstruction instr) {
		stack.pop();
		stack.pop();
	}

	@Override
	public void visitDUP(BytecodeInstruction instr) {
		// Both stack slots then hold the entry returned by peek.
		stack.push(stack.peek());
	}

	@Override
	public void visitDUP_X1(BytecodeInstruction instr) {
		// With depth counted from the top, inserting the top entry at depth 2 turns ..., v2, v1
		// into ..., v1, v2, v1.
		stack.insertAt(2, stack.peek());
	}

	@Override
	public void visitDUP2(BytecodeInstruction instr) {
		// With peekAt(1) reading one below the top, the first push copies the second entry and the
		// second push copies the original top. For example, ..., b, a becomes ..., b, a, b, a.
		stack.push(stack.peekAt(1));
		stack.push(stack.peekAt(1));
	}

	@Override
	public void visitSWAP(BytecodeInstruction instr) {
		// The popped top is reinserted one below the new top, exchanging the two entries.
		stack.insertAt(1, stack.pop());
	}
	
	
	//
	// New object creation
	//

	@Override
	public void visitNEW(BytecodeInstruction instr) {
		// Every object of a class gets the same var name, $new_ plus the class name, and that
		// class name also serves as its sort.
		int cpIdx = instr.u16bitAt(1);
		String className = constPool.getClassInfo(cpIdx);
		
		pushVar(factory.mkVar("$new_" + className, className));
	}
	

	

	//
	// Operations on integers
	//

	@Override
	public void visitIADD(BytecodeInstruction instr) {
		// rhs is on top and is popped first. This order matters for isub, idiv and irem, where lhs
		// must be the deeper operand.
		SymStack.Entry rhs = stack.pop();
		SymStack.Entry lhs = stack.pop();
		stack.push(
				factory.mkAdd(lhs.sym, rhs.sym),
				factory.mkAdd(lhs.expr, rhs.expr)
				);
	}

	@Override
	public void visitISUB(BytecodeInstruction instr) {
		SymStack.Entry rhs = stack.pop();
		SymStack.Entry lhs = stack.pop();
		stack.push(
				factory.mkSub(lhs.sym, rhs.sym),
				factory.mkSub(lhs.expr, rhs.expr)
				);
	}

	@Override
	public void visitIMUL(BytecodeInstruction instr) {
		SymStack.Entry rhs = stack.pop();
		SymStack.Entry lhs = stack.pop();
		stack.push(
				factory.mkMul(lhs.sym, rhs.sym),
				factory.mkMul(lhs.expr, rhs.expr)
				);
	}

	@Override
	public void visitIDIV(BytecodeInstruction instr) {
		SymStack.Entry rhs = stack.pop();
		SymStack.Entry lhs = stack.pop();
		stack.push(
				factory.mkDiv(lhs.sym, rhs.sym),
				factory.mkDiv(lhs.expr, rhs.expr)
				);
	}

	@Override
	public void visitIREM(BytecodeInstruction instr) {
		SymStack.Entry rhs = stack.pop();
		SymStack.Entry lhs = stack.pop();
		stack.push(
				factory.mkMod(lhs.sym, rhs.sym),
				factory.mkMod(lhs.expr, rhs.expr)
				);
	}

	@Override
	public void visitINEG(BytecodeInstruction instr) {
		// Negation is built as 0 minus the operand, so ineg on 5 yields 0 - 5.
		SymStack.Entry term = stack.pop();
		stack.push(
				factory.mkSub(factory.mkInt(0), term.sym),
				factory.mkSub(factory.mkInt(0), term.expr)
				);
	}
	
	
	@Override
	public void visitIINC(BytecodeInstruction instr) {
		// Nothing is pushed or popped. The slot is an unsigned byte and the increment a signed
		// byte. The new value adds the increment to the current value, so i set to j+1 followed by
		// iinc i,-2 gives (j+1)+(-2).
		int idx = instr.byteAt(1);
		String varName = CFG2StatesConverter.getLocalVarName(lva, idx);
		int incConst = instr.signedByteAt(2);
		Var var = factory.mkVar(varName, factory.INT_SORT);
		bbState.setVarSymVal(varName, factory.mkAdd(getVarSymValue(var), factory.mkInt(incConst)));
	}

	
	@Override
	public void visitIFEQ(BytecodeInstruction instr) {
		// ifeq also tests booleans, which the JVM holds as ints. If the popped sym term infers to
		// the BOOL sort, the condition becomes term = false; otherwise it is term = 0.
		Term lhs = stack.pop().sym;
		Sort type = new TermTypeInference().inferType(lhs);
		if (type == factory.BOOL_SORT)
			set2wayBranchCond(factory.mkEq(lhs, factory.mkBool(false)));
		else
			set2wayBranchCond(factory.mkEq(lhs, factory.mkInt(0)));
	}
	
	@Override
	public void visitIFNE(BytecodeInstruction instr) {
		// For booleans, the condition is term = true in place of term != 0.
		Term lhs = stack.pop().sym;
		Sort type = new TermTypeInference().inferType(lhs);
		if (type == factory.BOOL_SORT)
			set2wayBranchCond(factory.mkEq(lhs, factory.mkBool(true)));
		else
			set2wayBranchCond(factory.mkNeq(lhs, factory.mkInt(0)));
	}

	@Override
	public void visitIFLT(BytecodeInstruction instr) {
		// The operand is compared to 0 with no sort check.
		set2wayBranchCond(factory.mkLt(stack.pop().sym, factory.mkInt(0)));
	}

	@Override
	public void visitIFLE(BytecodeInstruction instr) {
		set2wayBranchCond(factory.mkLe(stack.pop().sym, factory.mkInt(0)));
	}

	@Override
	public void visitIFGT(BytecodeInstruction instr) {
		set2wayBranchCond(factory.mkGt(stack.pop().sym, factory.mkInt(0)));
	}

	@Override
	public void visitIFGE(BytecodeInstruction instr) {
		set2wayBranchCond(factory.mkGe(stack.pop().sym, factory.mkInt(0)));
	}

	@Override
	public void visitIF_ICMPEQ(BytecodeInstruction instr) {
		// The second operand is popped first, so for a == b, where a is pushed before b, lhs is a
		// and rhs is b.
		Term rhs = stack.pop().sym;
		Term lhs = stack.pop().sym;
		set2wayBranchCond(factory.mkEq(lhs, rhs));
	}

	@Override
	public void visitIF_ICMPNE(BytecodeInstruction instr) {
		Term rhs = stack.pop().sym;
		Term lhs = stack.pop().sym;
		set2wayBranchCond(factory.mkNeq(lhs, rhs));
	}

	@Override
	public void visitIF_ICMPLT(BytecodeInstruction instr) {
		Term rhs = stack.pop().sym;
		Term lhs = stack.pop().sym;
		set2wayBranchCond(factory.mkLt(lhs, rhs));
	}

	@Override
	public void visitIF_ICMPLE(BytecodeInstruction instr) {
		Term rhs = stack.pop().sym;
		Term lhs = stack.pop().sym;
		set2wayBranchCond(factory.mkLe(lhs, rhs));
	}

	@Override
	public void visitIF_ICMPGT(BytecodeInstruction instr) {
		Term rhs = stack.pop().sym;
		Term lhs = stack.pop().sym;
		set2wayBranchCond(factory.mkGt(lhs, rhs));
	}

	@Override
	public void visitIF_ICMPGE(BytecodeInstruction instr) {
		Term rhs = stack.pop().sym;
		Term lhs = stack.pop().sym;
		set2wayBranchCond(factory.mkGe(lhs, rhs));
	}


	
	//
	// Returns
	// 
	
	@Override
	public void visitIRETURN(BytecodeInstruction instr) {
		// The returned value is dropped, and no result is recorded in the block state.
		stack.pop();
	}

	@Override
	public void visitLRETURN(BytecodeInstruction instr) {
		stack.pop();
	}

	@Override
	public void visitFRETURN(BytecodeInstruction instr) {
		stack.pop();
	}

	@Override
	public void visitDRETURN(BytecodeInstruction instr) {
		stack.pop();
	}

	@Override
	public void visitARETURN(BytecodeInstruction instr) {
		stack.pop();
	}

	/**
	 * Nothing is on the stack to discard for a void return.
	 */
	@Override
	public void visitRETURN(BytecodeInstruction instr) {
	}

	
	//
	// Method invocation
	//

	@Override
	public void visitINVOKEVIRTUAL(BytecodeInstruction instr) {
		invokeInstr(false, false, instr.u16bitAt(1));
	}

	@Override
	public void visitINVOKESPECIAL(BytecodeInstruction instr) {
		// Handled exactly like invokevirtual, with the receiver popped and no function
		// application.
		invokeInstr(false, false, instr.u16bitAt(1));
	}

	@Override
	public void visitINVOKESTATIC(BytecodeInstruction instr) {
		invokeInstr(false, true, instr.u16bitAt(1));
	}

	@Override
	public void visitINVOKEINTERFACE(BytecodeInstruction instr) {
		invokeInstr(true, false, instr.u16bitAt(1));
	}

	/**
	 * isInterface selects which constant pool reference form the descriptor is read from. isStatic
	 * decides whether a receiver is popped and whether a non-void result becomes a function
	 * application.
	 */
	protected void invokeInstr(boolean isInterface, boolean isStatic, int cpIdx) {
		try {
			String methodDesc;
			if (isInterface)
				methodDesc = constPool.getInterfaceMethodrefType(cpIdx);
			else
				methodDesc = constPool.getMethodrefType(cpIdx);
			CtClass[] params = Descriptor.getParameterTypes(methodDesc, cp);
			
			// Pop arguments from stack
			Term[] symArgs = new Term[params.length];
			Term[] exprArgs = new Term[params.length];
			// Arguments are popped in reverse so that slot i matches parameter i. For f(a, b), b
			// goes into slot 1, then a into slot 0.
			for (int i = params.length - 1; i >= 0; i--) {
				SymStack.Entry e = stack.pop();
				symArgs[i] = e.sym;
				exprArgs[i] = e.expr;
			}
			
			// Pop this
			if (!isStatic)
				stack.pop();
			
			// A void call pushes nothing after the pops.
			CtClass returnType = Descriptor.getReturnType(methodDesc, cp);
			if (returnType != CtClass.voidType) {

				// Static non-interface calls become function applications
				if (isStatic && !isInterface) {
					// Only visitINVOKESTATIC passes isStatic, and it passes isInterface as false,
					// so this branch covers static calls. The application uses the method's name
					// and the return type's class name as sort.
					String methodName = constPool.getMethodrefName(cpIdx);
					String retSortName = returnType.getName();
					
					stack.push(
							factory.mkApp(methodName, retSortName, symArgs), 
							factory.mkApp(methodName, retSortName, exprArgs)
						); 
				} else {
					// Instance and interface calls push a var named $ret of the return type, and
					// every such call uses that same name.
					pushVar(factory.mkVar("$ret", returnType.getName()));
				}
			}
		} catch (NotFoundException e) {
			// Raised when a parameter or return type in the descriptor cannot be found in the
			// ClassPool.
			throw new RuntimeException("Unknown fieldType", e);
		}
	}
	
	
	//
	// Array operations
	// 
	
	@Override
	public void visitARRAYLENGTH(BytecodeInstruction instr) {
	}
	
	@Override
	public void visitNEWARRAY(BytecodeInstruction instr) {
		// The popped count is not kept, and the result is a fresh `$newarray` variable.
		if (instr.byteAt(1) != Opcode.T_INT) throw new RuntimeException("Only int arrays are supported");
		stack.pop();
		pushVar(factory.mkVar("$newarray", factory.INT_ARRAY_SORT));
	}
	
	@Override
	public void visitASTORE(BytecodeInstruction instr) {
		visitAStore(instr, instr.byteAt(1));
	}
	
	@Override
	public void visitASTORE_0(BytecodeInstruction instr) {
		visitAStore(instr, 0);
	}
	
	@Override
	public void visitASTORE_1(BytecodeInstruction instr) {
		visitAStore(instr, 1);
	}
	
	@Override
	public void visitASTORE_2(BytecodeInstruction instr) {
		visitAStore(instr, 2);
	}
	
	@Override
	public void visitASTORE_3(BytecodeInstruction instr) {
		visitAStore(instr, 3);
	}

	protected void visitAStore(BytecodeInstruction instr, int idx) {
		// Only the reference is popped and no variable is updated. A later aload of that slot
		// therefore sees whatever the block state holds for that name, or the variable itself.
		stack.pop();
	}
	

	
	//
	// Jump instructions
	//

	@Override
	public void visitGOTO(BytecodeInstruction instr) {
		// An unconditional jump records a constant true condition through the same two-way branch
		// call.
		set2wayBranchCond(factory.mkBool(true));
	}
	

	@Override
	public void visitJSR(BytecodeInstruction instr) {
	}

	@Override
	public void visitRET(BytecodeInstruction instr) {
	}

	@Override
	public void visitGOTO_W(BytecodeInstruction instr) {
		// Treated the same as goto.
		set2wayBranchCond(factory.mkBool(true));
	}

	@Override
	public void visitJSR_W(BytecodeInstruction instr) {
	}
	

	
	//
	// Error cases
	//
	
	@Override
	public void visitATHROW(BytecodeInstruction instr) {
		// The thrown reference is replaced by a $throw var with the sort name ???, and the block
		// is flagged as an error, which GlobalState.getErrorStates selects on.
		stack.pop();
		pushVar(factory.mkVar("$throw", "???"));
		bbState.setError(true);
	}
	



	/**
	 * Only the condition is recorded; both target arguments are passed as null.
	 */
	private void set2wayBranchCond(Term cond) {
		bbState.set2wayBranch(cond, null, null);
	}

}
