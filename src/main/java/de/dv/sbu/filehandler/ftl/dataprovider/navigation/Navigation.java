package de.dv.sbu.filehandler.ftl.dataprovider.navigation;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.builder.BuilderConfiguration;
import de.dv.sbu.filehandler.ftl.dataprovider.DataProviderImpl;
import de.dv.sbu.filehandler.ftl.dataprovider.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Builds the navigation tree to be used in a template.
 *
 * In order to use active path markers and compute active source file related path you have
 * to call init(fileInfo) before.
 */
public class Navigation extends DataProviderImpl {
	private static final Logger logger = Logger.getLogger(Navigation.class);

	private List<NavigationNode> rootNodes = new ArrayList<NavigationNode>();
	private NavigationNode activeNode = null;

	public List<NavigationNode> getRootNodes() {
		return rootNodes;
	}

	public void setRootNodes(final List<NavigationNode> rootNodes) throws NullPointerException {
		if (rootNodes == null) {
			throw new NullPointerException();
		}
		this.rootNodes = rootNodes;
	}

	/**
	 * sets builderConfiguration and links each node to its neighbours (previous, next),
	 * its child index and its depth.
	 */
	@Override
	public void init(final BuilderConfiguration builderConfiguration) {
		super.init(builderConfiguration);
		NavigationNode previousNode = null;
		// Starts at -1 so the first increment gives index 0.
		int index = -1;
        int depth = 0;
		// Roots are chained in depth-first order, because initRec returns the last node of each
		// subtree. Roots A(A1, A2) and B give A→A1→A2→B. Root nodes keep a null parent.
		for (NavigationNode node : rootNodes) {
			index++;
            node.setChildIndex(index);
			node.setPreviousNode(previousNode);
			if (previousNode != null) {
				previousNode.setNextNode(node);
			}
			previousNode = initRec(node, depth);
		}
	}

	/**
	 * Marks active nodes related to fileInfo.
	 *
	 * Use this to prepare for usage in templates. This also stores the source file used
	 * by the ${navigation.href(currentNode)} method.
	 */
	@Override
	public void init(final SourceFileInformation fileInfo) {
		this.sourceFileInformation = fileInfo;
		activeNode = null;
		// Flags are cleared in a separate pass so nodes that updateNodeRec does not visit lose the
		// marks left by the previous file.
		for (NavigationNode node : rootNodes) {
			resetActiveRec(node);
		}
		for (NavigationNode node : rootNodes) {
			updateNodeRec(node);
		}
		logger.debug(activeNode);
	}

	/**
	 * Calculates a link URL to the given node.
	 *
	 * @param node node to get url from
	 * @return url resolved from the node's target + fileInfo set before
	 */
	public String href(final NavigationNode node) {
		return Util.resolveSourceFilePath(node.getTarget(), sourceFileInformation);
	}

	/**
	 * Calculates a link URL to the active node for use as current link.
	 *
	 * @return url resolved from the active node's target + fileInfo set before, or null if no node is active
	 */
	public String href() {
		final NavigationNode node = getActiveNode();
		if (node == null) return null;
		return Util.resolveSourceFilePath(node.getTarget(), sourceFileInformation);
	}

	/**
	 * Iterator to iterate through all nodes.
	 *
	 * @return iterator
	 */
	public NavigationIterator nodeIterator() {
		return new NavigationIterator(this);
	}

	/**
	 * Iterator to iterate through a node and all its descendants.
	 *
	 * @param node start node
	 * @return iterator
	 */
	public NavigationIterator nodeIterator(final NavigationNode node) {
		return new NavigationIterator(node);
	}

	/**
	 * Returns the first node in depth-first order whose target equals the given string exactly, or
	 * null if none does.
	 */
	public NavigationNode findNode(final String target) {
		final Iterator<NavigationNode> iterator = nodeIterator();
		NavigationNode node;
		while (iterator.hasNext()) {
			node = iterator.next();
			if (node.getTarget().equals(target)) {
				return node;
			}
		}
		return null;
	}

	public NavigationNode getActiveNode() {
		return activeNode;
	}

	/**
	 * Links the subtree below rootNode and returns its last node in depth-first order.
	 */
	private NavigationNode initRec(final NavigationNode rootNode, final int depth) {
		NavigationNode previousNode = rootNode;
        rootNode.setDepth(depth);
		int index = -1;
		for (NavigationNode node : rootNode.getChildren()) {
			node.setParent(rootNode);
			node.setPreviousNode(previousNode);
			// A child's previous node is the parent for the first child, otherwise the last node
			// of the preceding sibling's subtree.
			previousNode.setNextNode(node);
			index++;
			node.setChildIndex(index);
			previousNode = initRec(node, depth + 1);
		}
		return previousNode;
	}

	private void resetActiveRec(final NavigationNode node) {
		node.setActive(false);
		node.setParentOfActive(false);
		for (NavigationNode child : node.getChildren()) {
			resetActiveRec(child);
		}
	}

	private boolean updateNodeRec(final NavigationNode node) {
		final String activePattern = node.getActivePattern();
		boolean active;
		if (activePattern == null) {
			// Without a pattern, a node is active only on an exact path match. With a pattern,
			// String.matches requires the whole relative path to match the regex.
			active = node.getTarget().equals(sourceFileInformation.getRelativePath());
		} else {
			active = sourceFileInformation.getRelativePath().matches(activePattern);
		}
		node.setActive(active);
		if (active) {
			// Several nodes can be active; only the first one reached becomes activeNode.
			if (activeNode == null) {
				activeNode = node;
			} else {
				logger.debug("tree path set already.");
			}
		}
		node.setParentOfActive(false);
		for (NavigationNode child : node.getChildren()) {
			node.setParentOfActive(node.isParentOfActive() || updateNodeRec(child));
		}
		// True tells the caller that this node or a visited descendant is active, so the caller
		// marks itself as parent of active.
		return node.isActive() || node.isParentOfActive();
	}
}
