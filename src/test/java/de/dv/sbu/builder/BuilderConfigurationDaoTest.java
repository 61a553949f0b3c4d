/*
 * Checks that a configuration survives a round trip: XML is loaded, stored back to text and loaded
 * again, and the second result must still hold every value the XML set. That covers filter chains,
 * the template handler's settings, its source parser, navigation tree and overlays, and the binary
 * handler's buffer size. A value lost while writing or while reading fails one of the assertions.
 */
package de.dv.sbu.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dv.sbu.filefilter.buildin.FilterChain;
import de.dv.sbu.filefilter.buildin.NotFilter;
import de.dv.sbu.filefilter.buildin.SimplePathFilter;
import de.dv.sbu.filefilter.buildin.SuffixFilter;
import de.dv.sbu.filehandler.binary.BinaryFileHandler;
import de.dv.sbu.filehandler.ftl.DefaultSourceParser;
import de.dv.sbu.filehandler.ftl.FtlFileHandler;
import de.dv.sbu.filehandler.ftl.Overlay;
import de.dv.sbu.filehandler.ftl.dataprovider.navigation.Navigation;
import de.dv.sbu.filehandler.ftl.dataprovider.navigation.NavigationNode;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.Test;

/**
 * Stores and loads configurations
 */
public class BuilderConfigurationDaoTest {

	/**
	 * Two instructions. The first pairs an AND chain of a case-sensitive HTML suffix filter and a
	 * negated path filter with a template handler that carries a locale, custom parser tags, a
	 * component, a navigation tree and an overlay. The second pairs the all-filter with a binary
	 * handler.
	 */
	private static final String CONFIGURATION = "<configuration>"
			+ "<instruction><filter-chain mode=\"AND\"><suffix-filter suffix=\"HTML\" case-sensitive=\"true\"/>"
			+ "<not-filter><simple-path-filter pattern=\"/drafts/*\"/></not-filter></filter-chain>"
			+ "<ftl-file-handler layout-template=\"main.ftl\" encoding=\"ISO-8859-1\" forced-suffix=\"htm\">"
			+ "<locale language=\"de\" country=\"DE\"/>"
			+ "<default-source-parser tag-open=\"[[\" tag-close=\"]]\"><component name=\"box\" template=\"box.ftl\"/></default-source-parser>"
			+ "<data-provider name=\"navigation\"><navigation><node name=\"Home\" target=\"/index.html\" active-pattern=\"/index.*\">"
			+ "<parameter name=\"icon\" value=\"house\"/><node name=\"Guide\" target=\"/guide.html\"/></node></navigation></data-provider>"
			+ "<overlay layout-template=\"blog.ftl\" forced-suffix=\"xhtml\"><simple-path-filter pattern=\"/blog/*\"/></overlay>"
			+ "</ftl-file-handler></instruction>"
			+ "<instruction><all-filter/><binary-file-handler buffer-size=\"4096\"/></instruction>"
			+ "</configuration>";

	@Test
	public void storedConfigurationLoadsAgainWithAllItsValues() {
		// Loading first means the store step writes objects, not the raw text, and only the second
		// load is checked.
		BuilderConfigurationDao dao = new BuilderConfigurationDao();
		StringWriter writer = new StringWriter();
		dao.storeBuilderConfiguration(dao.loadBuilderConfiguration(new StringReader(CONFIGURATION)), writer);
		BuilderConfiguration configuration = dao.loadBuilderConfiguration(new StringReader(writer.toString()));

		// Instructions keep their document order: index 0 is the template instruction and index 1
		// the binary one.
		assertEquals(2, configuration.getInstructions().size());
		// Each cast fails with a ClassCastException if an element name does not map back to the
		// same class after the round trip.
		FilterChain chain = (FilterChain) configuration.getInstructions().get(0).getFileFilter();
		assertEquals(FilterChain.Mode.AND, chain.getMode());
		// The chain keeps its filters in document order: the suffix filter first and the
		// not-filter second.
		SuffixFilter suffixFilter = (SuffixFilter) chain.getFilters().get(0);
		assertEquals("HTML", suffixFilter.getSuffix());
		assertTrue(suffixFilter.isCaseSensitive());
		assertEquals("/drafts/*", ((SimplePathFilter) ((NotFilter) chain.getFilters().get(1)).getFilter()).getPattern());

		FtlFileHandler handler = (FtlFileHandler) configuration.getInstructions().get(0).getFileHandler();
		assertEquals("main.ftl", handler.getLayoutTemplate());
		assertEquals("ISO-8859-1", handler.getEncoding());
		assertEquals("htm", handler.getForcedSuffix());
		// The language "de" and the country "DE" must come back as one Locale equal to
		// Locale.GERMANY.
		assertEquals(Locale.GERMANY, handler.getLocale());
		DefaultSourceParser parser = (DefaultSourceParser) handler.getSourceParser();
		assertEquals("[[", parser.getTagOpen());
		assertEquals("]]", parser.getTagClose());
		// Components map a name to its template, so "box" looks up "box.ftl".
		assertEquals("box.ftl", parser.getComponents().get("box"));
		// Data providers are keyed by the data-provider element's name attribute.
		NavigationNode home = ((Navigation) handler.getDataProviders().get("navigation")).getRootNodes().get(0);
		assertEquals("Home", home.getName());
		assertEquals("/index.html", home.getTarget());
		assertEquals("/index.*", home.getActivePattern());
		// Parameter elements become entries in the node's parameter map, and nested node elements
		// become children.
		assertEquals("house", home.getParameters().get("icon"));
		assertEquals("/guide.html", home.getChildren().get(0).getTarget());
		Overlay overlay = handler.getOverlays().get(0);
		assertEquals("blog.ftl", overlay.getLayoutTemplate());
		assertEquals("xhtml", overlay.getForcedSuffix());
		assertEquals("/blog/*", ((SimplePathFilter) overlay.getFileFilter()).getPattern());

		// The buffer-size attribute must come back as the int 4096.
		assertEquals(4096, ((BinaryFileHandler) configuration.getInstructions().get(1).getFileHandler()).getBufferSize());
	}
}
