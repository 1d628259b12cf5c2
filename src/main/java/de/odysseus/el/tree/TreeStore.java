/*
 * Turns expression strings into trees through the builder, reusing trees from the optional cache
 * when one is supplied.
 */
package de.odysseus.el.tree;

public class TreeStore {

	private final TreeBuilder builder;
	private final TreeCache cache;

	public TreeStore(TreeBuilder builder, TreeCache cache) {
		this.builder = builder;
		this.cache = cache;
	}

	public TreeBuilder getBuilder() {
		return builder;
	}

	public Tree get(String expression) throws TreeBuilderException {
		// Without a cache, every call builds a new tree.
		if (cache == null) {
			return builder.build(expression);
		}

		Tree tree = cache.get(expression);
		// On a miss, the new tree is stored so later calls with the same string reuse it.
		if (tree == null) {
			TreeCache cache = this.cache;
			tree = builder.build(expression);
			cache.put(expression, tree);
		}

		return tree;
	}

}
