package quatano.instrumentation.bytecode;

import javassist.bytecode.CodeIterator;
import javassist.bytecode.Mnemonic;

import quatano.utils.reflection.ReflectionUtils;

/**
 * One instruction of a method's code. Operand offsets count from the opcode, so the first operand
 * byte is at 1, as in javassist's CodeIterator.
 */
public class BytecodeInstruction {

	private final CodeIterator code;

	private final int pos;

	public BytecodeInstruction(CodeIterator code, int pos) {
		this.code = code;
		this.pos = pos;
	}

	public int getOpcode() {
		return code.byteAt(pos);
	}

	public int byteAt(int i) {
		return code.byteAt(pos + i);
	}

	public int signedByteAt(int i) {
		return code.signedByteAt(pos + i);
	}

	public int u16bitAt(int i) {
		return code.u16bitAt(pos + i);
	}

	public int s16bitAt(int i) {
		return code.s16bitAt(pos + i);
	}

	/**
	 * Calls preVisit, then the visitor's visit method named after the opcode's mnemonic (iconst_m1
	 * gives visitICONST_M1), then postVisit.
	 * 
	 * @throws UnsupportedOperationException
	 *             when the visitor has no method for this instruction
	 */
	public void accept(VisitorUnsupported visitor) {
		visitor.preVisit(this);
		try {
			ReflectionUtils.invoke_ex(visitor, "visit" + getMnemonic().toUpperCase(),
					new Class<?>[] { BytecodeInstruction.class }, new Object[] { this });
		} catch (NoSuchMethodException e) {
			throw VisitorUnsupported.unsupported(this);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		visitor.postVisit(this);
	}

	String getMnemonic() {
		return Mnemonic.OPCODE[getOpcode()];
	}
}
