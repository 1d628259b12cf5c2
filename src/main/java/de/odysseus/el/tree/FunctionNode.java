/*
 * Node for a function call, giving its name, parameter count, varargs flag and index.
 */
package de.odysseus.el.tree;

public interface FunctionNode extends Node {
	String getName();

	boolean isVarArgs();

	int getParamCount();

	int getIndex();
}
