/*
 * Builds the tree Home (Docs (Guide, Api)) and About, then checks the navigation. Calling init
 * with a configuration links the nodes; calling init with a source file marks the active node and
 * its ancestors and sets the base for relative links. setUp always does the first step, so each
 * test starts with a linked tree.
 */
package de.dv.sbu.filehandler.ftl.dataprovider.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.builder.BuilderConfiguration;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * The navigation tree as a layout sees it
 */
public class NavigationTest {

	private final Navigation navigation = new Navigation();
	/**
	 * Rebuilt by setUp before each test, so marks made on one page do not carry over.
	 */
	private NavigationNode home, docs, guide, api, about;

	private static NavigationNode node(String name, String target, NavigationNode... children) {
		NavigationNode node = new NavigationNode();
		node.setName(name);
		node.setTarget(target);
		for (NavigationNode child : children) {
			node.getChildren().add(child);
		}
		return node;
	}

	private void initPage(String relativePath) {
		navigation.init(new SourceFileInformation(new File("src" + relativePath), relativePath));
	}

	/**
	 * Drains the iterator into space-separated names, so an iterator can be read only once.
	 */
	private String names(NavigationIterator iterator) {
		StringBuilder sb = new StringBuilder();
		while (iterator.hasNext()) {
			sb.append(iterator.next().getName()).append(' ');
		}
		return sb.toString();
	}

	@Before
	public void setUp() {
		guide = node("Guide", "/docs/guide.html");
		api = node("Api", "/docs/api.html");
		docs = node("Docs", "/docs/index.html", guide, api);
		// A regular expression that makes Docs active for pages under /docs/old/ that no node
		// targets.
		docs.setActivePattern("/docs/old/.*");
		home = node("Home", "/index.html", docs);
		about = node("About", "/about.html");
		navigation.getRootNodes().add(home);
		navigation.getRootNodes().add(about);
		navigation.init(new BuilderConfiguration());
	}

	@Test
	public void initConfigurationLinksTheNodesDepthFirst() {
		// Nodes come depth first; a subtree iterator starts at the given node and stays inside it.
		assertEquals("Home Docs Guide Api About ", names(navigation.nodeIterator()));
		assertEquals("Docs Guide Api ", names(navigation.nodeIterator(docs)));
		// Next and previous follow that same order across levels, so About comes after Api.
		assertSame(guide, home.getNextNode().getNextNode());
		assertSame(api, about.getPreviousNode());
		assertSame(about, api.getNextNode());
		assertSame(docs, api.getParent());
		// Depth counts from 0 at the roots: Home 0, Docs 1, Api 2. The child index is the position
		// among siblings, roots included.
		assertEquals(2, api.getDepth());
		assertEquals(1, api.getChildIndex());
		assertEquals(1, about.getChildIndex());
		assertSame(api, navigation.findNode("/docs/api.html"));
		assertNull(navigation.findNode("/none.html"));
	}

	@Test
	public void initPageMarksTheActiveNodeAndItsAncestors() {
		initPage("/docs/guide.html");
		assertSame(guide, navigation.getActiveNode());
		assertTrue(guide.isActive());
		assertTrue(docs.isParentOfActive() && home.isParentOfActive());
		assertFalse(docs.isActive() || api.isActive() || about.isParentOfActive());
		// Links are relative to /docs/; href() without an argument links the active node itself.
		assertEquals("../about.html", navigation.href(about));
		assertEquals("api.html", navigation.href(api));
		assertEquals("guide.html", navigation.href());

		// No node targets this page, so Docs becomes active through its pattern, and the earlier
		// mark on Guide is cleared.
		initPage("/docs/old/x.html");
		assertSame(docs, navigation.getActiveNode());
		assertFalse(guide.isActive());
		assertTrue(home.isParentOfActive());
	}
}
