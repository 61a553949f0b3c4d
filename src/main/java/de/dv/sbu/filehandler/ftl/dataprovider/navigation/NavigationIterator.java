/*
 * Depth-first pre-order walk over navigation nodes, driven by a stack of child iterators. Each
 * step takes the next node from the top iterator and pushes that node's children, so children come
 * before later siblings. The next node is computed one step ahead, so hasNext only checks it.
 */
package de.dv.sbu.filehandler.ftl.dataprovider.navigation;

import java.util.Collections;
import java.util.Iterator;
import java.util.Stack;

public class NavigationIterator implements Iterator<NavigationNode> {

	private Stack<Iterator<NavigationNode>> stack;
	private NavigationNode nextNode = null;

	public NavigationIterator(final Navigation navigation) {
		stack = new Stack<Iterator<NavigationNode>>();
		stack.add(navigation.getRootNodes().iterator());
		calculateNextNode();
	}

	public NavigationIterator(final NavigationNode node) {
		stack = new Stack<Iterator<NavigationNode>>();
		stack.add(Collections.singletonList(node).iterator());
		calculateNextNode();
	}

	@Override
	public boolean hasNext() {
		return nextNode != null;
	}

	@Override
	public NavigationNode next() {
		NavigationNode n = nextNode;
		calculateNextNode();
		return n;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Example: roots A with children B and C, then D, yield A, B, C, D; exhausted iterators are
	 * popped recursively.
	 */
	private void calculateNextNode() {
		if (stack.size() == 0) {
			nextNode = null;
		} else {
			final Iterator<NavigationNode> iterator = stack.peek();
			if (!iterator.hasNext()) {
				stack.pop();
				calculateNextNode();
			} else {
				nextNode = iterator.next();
				stack.push(nextNode.getChildren().iterator());
			}
		}
	}
}
