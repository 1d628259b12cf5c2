/*
 * Node for an identifier, giving its name and an integer index.
 */
package de.odysseus.el.tree;

public interface IdentifierNode extends Node {
	String getName();

	int getIndex();
}
