/*
 * One node of the navigation tree, holding its configured name, target, parameters and optional
 * active pattern, plus state that Navigation writes into it. Navigation.init(BuilderConfiguration)
 * sets the parent, previous and next links, child index and depth, and each
 * Navigation.init(fileInfo) recomputes the active and parentOfActive flags. Until the first of
 * these runs, the links, index and depth keep their defaults.
 */
package de.dv.sbu.filehandler.ftl.dataprovider.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A navigation bean which is able to find the current position in the node tree.
 *
 * Holds active state information for each built navigation node.
 */
public class NavigationNode {
	private String name = "?";
	private String target = "";
	private Map<String, String> parameters = new HashMap<String, String>();
	/**
	 * When null, the node is active only if its target equals the file's relative path exactly;
	 * otherwise the whole relative path must match this regular expression.
	 */
	private String activePattern = null;
	private boolean active;
	/**
	 * True when some descendant is active, as computed by Navigation.updateNodeRec.
	 */
	private boolean parentOfActive;

	private List<NavigationNode> children = new ArrayList<NavigationNode>();

	/** set when the navigation is initialised */
	private NavigationNode parent = null;
	/**
	 * These links chain all nodes in depth-first order across roots; for example, the last
	 * descendant of one root links to the next root.
	 */
	private NavigationNode previousNode;
	private NavigationNode nextNode;
	/**
	 * childIndex is the position among siblings, or among the root nodes for a root; depth is 0
	 * for roots and grows by one per level.
	 */
	private int childIndex = 0;
	private int depth = 0;

	public String getName() {
		return name;
	}

	public void setName(final String name) throws NullPointerException {
		if (name == null) {
			throw new NullPointerException();
		}
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(final String target) throws NullPointerException {
		if (target == null) {
			throw new NullPointerException();
		}
		this.target = target;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(final Map<String, String> parameters) throws NullPointerException {
		if (parameters == null) {
			throw new NullPointerException();
		}
		this.parameters = parameters;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public boolean isParentOfActive() {
		return parentOfActive;
	}

	public void setParentOfActive(final boolean parentOfActive) {
		this.parentOfActive = parentOfActive;
	}

	public NavigationNode getParent() {
		return parent;
	}

	public void setParent(final NavigationNode parent) {
		this.parent = parent;
	}

	public List<NavigationNode> getChildren() {
		return children;
	}

	public void setChildren(final List<NavigationNode> children) throws NullPointerException {
		// Lists containing null are also rejected, because the tree walks call methods on every
		// child.
		if (children == null || children.contains(null)) {
			throw new NullPointerException();
		}
		this.children = children;
	}

	public NavigationNode getPreviousNode() {
		return previousNode;
	}

	public void setPreviousNode(final NavigationNode previousNode) {
		this.previousNode = previousNode;
	}

	public NavigationNode getNextNode() {
		return nextNode;
	}

	public void setNextNode(final NavigationNode nextNode) {
		this.nextNode = nextNode;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(final int childIndex) {
		this.childIndex = childIndex;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(final int depth) {
		this.depth = depth;
	}

	public String getActivePattern() {
		return activePattern;
	}

	public void setActivePattern(final String activePattern) {
		this.activePattern = activePattern;
	}

	/**
	 * Collects ancestors from the direct parent up to the root, excluding this node; for C under B
	 * under A it returns [B, A], and for a root it returns an empty list.
	 */
	public List<NavigationNode> reverseTreePath() {
		List<NavigationNode> path = new LinkedList<NavigationNode>();
		NavigationNode n = parent;
		while (n != null) {
			path.add(n);
			n = n.getParent();
		}
		return path;
	}

	/**
	 * Reverses the ancestors into root-first order, [A, B] in the same example, still without this
	 * node.
	 */
	public List<NavigationNode> treePath() {
		List<NavigationNode> path = reverseTreePath();
		Collections.reverse(path);
		return path;
	}

	@Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("(name=");
        b.append(name);
        b.append(" ; target=");
        b.append(target);
        b.append(" ; active=");
        b.append(active);
        b.append(" ; parentOfActive=");
        b.append(parentOfActive);
        b.append(")");
        return b.toString();
    }
}
