/*
 * Renders a term as indented text, where each operator node opens "(op" at the current indent and
 * its children sit one tab deeper. Text builds in the sb field and goes to the stream in one print
 * at the end, while indent is a running field that each composite visit grows before its children
 * and shrinks afterwards. For example, a binary node whose getOp is + over leaves printing x and y
 * yields "(+\n  x\n  y)".
 */
package quatano.logic.visitors;

import java.io.PrintStream;

import quatano.logic.BinTerm;
import quatano.logic.N_aryTerm;
import quatano.logic.Term;
import quatano.logic.UnaryTerm;
import quatano.utils.visitors.IVisitor;
import quatano.utils.visitors.VisitorUtils;

public class PrettyPrinter implements IVisitor<Void> {

	/**
	 * Replaced with a new builder on each print call.
	 */
	private StringBuilder sb;

	private String indent = "";

	private String tab = "  ";

	public void print(Term t, PrintStream ps) {
		sb = new StringBuilder();
		VisitorUtils.visit(t, this);
		ps.print(sb.toString());
	}

	public void visitUnaryTerm(UnaryTerm term) {
		sb.append(String.format("%s(%s\n", indent, term.getOp()));
		indent = indent + tab;
		VisitorUtils.visit(term.getTerm(), this);
		sb.append(")");
		// Drops one tab's width from the front, restoring the parent's indent.
		indent = indent.substring(tab.length());
	}

	public void visitBinTerm(BinTerm term) {
		sb.append(String.format("%s(%s\n", indent, term.getOp()));
		indent = indent + tab;
		VisitorUtils.visit(term.getLhs(), this);
		sb.append("\n");
		VisitorUtils.visit(term.getRhs(), this);
		sb.append(")");
		indent = indent.substring(tab.length());
	}

	public void visitN_aryTerm(N_aryTerm term) {
		sb.append(String.format("%s(%s\n", indent, term.getOp()));
		indent = indent + tab;
		int len = term.getTerms().length;
		for (int i = 0; i < len; i++) {
			VisitorUtils.visit(term.getTerm(i), this);
			// Children are separated by newlines and the last one is followed by the closing
			// parenthesis; a node with no children prints only its header line.
			if (i < len - 1) {
				sb.append("\n");
			} else {
				sb.append(")");
			}
		}
		indent = indent.substring(tab.length());
	}

	public void visitTerm(Term term) {
		// Leaves print their toString at the current indent with no trailing newline; the parent
		// adds separators.
		sb.append(indent).append(term.toString());
	}
}
