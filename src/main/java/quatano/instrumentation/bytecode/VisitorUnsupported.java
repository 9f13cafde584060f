/*
 * Gives each supported opcode a visit method that fails, so a subclass handles a subset of
 * bytecode by overriding only those methods. BytecodeInstruction.accept calls preVisit, then looks
 * up by reflection the method named visit plus the upper-cased mnemonic with exactly one
 * BytecodeInstruction parameter, starting at the subclass and moving up, then calls postVisit. An
 * opcode with no method here, such as getstatic, makes the lookup fail, and accept then throws the
 * same exception as these defaults. A subclass can still declare a method for such an opcode, and
 * the lookup finds it.
 */
package quatano.instrumentation.bytecode;

/**
 * Base of the bytecode instruction visitors. Each visit method throws
 * UnsupportedOperationException; a subclass overrides those of the instructions it handles.
 */
public abstract class VisitorUnsupported {

	/**
	 * Called before every dispatch, including one that then fails as unsupported.
	 */
	public abstract void preVisit(BytecodeInstruction instr);

	/**
	 * Called only when the visit method returns normally; a thrown exception skips it.
	 */
	public abstract void postVisit(BytecodeInstruction instr);

	/**
	 * Returned rather than thrown, so a caller writes throw unsupported(instr); the message
	 * carries the lower-case mnemonic, e.g. Unsupported instruction: nop.
	 */
	static UnsupportedOperationException unsupported(BytecodeInstruction instr) {
		return new UnsupportedOperationException("Unsupported instruction: " + instr.getMnemonic());
	}

	public void visitNOP(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitICONST_M1(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitICONST_0(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitICONST_1(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitICONST_2(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitICONST_3(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitICONST_4(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitICONST_5(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * Per the JVM, the pushed value is the signed byte at operand offset 1, read by
	 * signedByteAt(1), so a byte 0xFF pushes -1.
	 */
	public void visitBIPUSH(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * The pushed value is s16bitAt(1), a signed 16-bit operand from -32768 to 32767.
	 */
	public void visitSIPUSH(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * The local index is byteAt(1); the ILOAD_0 to ILOAD_3 forms below carry it in the opcode and
	 * have no operand.
	 */
	public void visitILOAD(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitILOAD_0(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitILOAD_1(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitILOAD_2(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitILOAD_3(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitALOAD(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitALOAD_0(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitALOAD_1(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitALOAD_2(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitALOAD_3(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitISTORE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitISTORE_0(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitISTORE_1(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitISTORE_2(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitISTORE_3(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIALOAD(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIASTORE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitPOP(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitPOP2(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitDUP(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * Copies the top value beneath the second, so a, b with b on top becomes b, a, b; in SymStack
	 * terms the copy goes in with two entries above it.
	 */
	public void visitDUP_X1(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitDUP2(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitSWAP(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitNEW(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIADD(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitISUB(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIMUL(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * Per the JVM, a zero divisor throws ArithmeticException, and MIN_VALUE / -1 wraps to
	 * MIN_VALUE; the quotient rounds toward zero, so -7 / 2 is -3.
	 */
	public void visitIDIV(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIREM(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * Negation wraps: -x on Integer.MIN_VALUE gives MIN_VALUE again, so Sample.abs returns that
	 * value unchanged.
	 */
	public void visitINEG(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * The local index is byteAt(1) and the signed increment is signedByteAt(2); nothing is pushed
	 * or popped.
	 */
	public void visitIINC(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * The IFxx forms pop one int and compare it with zero; the jump offset is s16bitAt(1), counted
	 * from this instruction's own position, and CFG already makes the jump target the then block.
	 */
	public void visitIFEQ(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIFNE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIFLT(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIFLE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIFGT(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIFGE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * Pops two ints, and the deeper one is the left operand: with 3 beneath 5 on top, IF_ICMPLT
	 * jumps, since 3 < 5.
	 */
	public void visitIF_ICMPEQ(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIF_ICMPNE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIF_ICMPLT(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIF_ICMPLE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIF_ICMPGT(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIF_ICMPGE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitIRETURN(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitLRETURN(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitFRETURN(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitDRETURN(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitARETURN(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitRETURN(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitINVOKEVIRTUAL(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitINVOKESPECIAL(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitINVOKESTATIC(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitINVOKEINTERFACE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitARRAYLENGTH(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitNEWARRAY(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitASTORE(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitASTORE_0(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitASTORE_1(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitASTORE_2(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitASTORE_3(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitGOTO(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitJSR(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitRET(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitGOTO_W(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	public void visitJSR_W(BytecodeInstruction instr) {
		throw unsupported(instr);
	}

	/**
	 * As with the returns, a block ending here has no successor in the CFG, since exception
	 * handlers are not modelled.
	 */
	public void visitATHROW(BytecodeInstruction instr) {
		throw unsupported(instr);
	}
}
