/*
 * Checks the rules of the built-in filters against files described by a relative path that starts
 * with a slash. Covered are simple path wildcards, filter chain modes, negation, suffix comparison
 * and regular-expression path matching.
 */
package de.dv.sbu.filefilter.buildin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dv.sbu.SourceFileInformation;

import java.io.File;

import org.junit.Test;

/**
 * The built-in filters' rules
 */
public class FiltersTest {

	/**
	 * The relative path given here, such as "/a/b/x.html", is what the path filters are tested
	 * against.
	 */
	private static SourceFileInformation file(String relativePath) {
		return new SourceFileInformation(new File("src" + relativePath), relativePath);
	}

	private static SimplePathFilter simplePath(String pattern) {
		SimplePathFilter filter = new SimplePathFilter();
		filter.setPattern(pattern);
		return filter;
	}

	private static SuffixFilter suffix(String suffix, boolean caseSensitive) {
		SuffixFilter filter = new SuffixFilter();
		filter.setSuffix(suffix);
		filter.setCaseSensitive(caseSensitive);
		return filter;
	}

	@Test
	public void simplePathFilterHasWildcardsOnlyWhereThePatternHasThem() {
		assertTrue(simplePath("*.htm").acceptFile(file("/page.htm")));
		assertFalse(simplePath("*.htm").acceptFile(file("/page.html")));
		assertTrue(simplePath("/index.html").acceptFile(file("/index.html")));
		assertFalse(simplePath("/index.html").acceptFile(file("/index.html.bak")));
		assertTrue(simplePath("/blog/*").acceptFile(file("/blog/2024/post.html")));
		assertFalse(simplePath("/blog/*").acceptFile(file("/about/blog.html")));
		assertTrue(simplePath("/a/*/x.html").acceptFile(file("/a/b/x.html")));
		assertFalse(simplePath("/a/*/x.html").acceptFile(file("/a/b/y.html")));
	}

	@Test
	public void filterChainCombinesItsFiltersByMode() {
		FilterChain chain = new FilterChain();
		// An empty chain in its default mode refuses every file.
		assertFalse(chain.acceptFile(file("/a.html")));

		chain.getFilters().add(suffix("html", false));
		chain.getFilters().add(simplePath("/docs/*"));
		assertTrue(chain.acceptFile(file("/a.html")));
		assertTrue(chain.acceptFile(file("/docs/a.css")));
		assertFalse(chain.acceptFile(file("/a.css")));

		chain.setMode(FilterChain.Mode.AND);
		// In AND mode every filter must accept, so /a.html now fails the path filter.
		assertTrue(chain.acceptFile(file("/docs/a.html")));
		assertFalse(chain.acceptFile(file("/a.html")));
	}

	@Test
	public void notFilterAcceptsWhatItsFilterRefuses() {
		NotFilter filter = new NotFilter();
		// Without an inner filter the not-filter refuses.
		assertFalse(filter.acceptFile(file("/a.html")));
		filter.setFilter(suffix("html", false));
		assertFalse(filter.acceptFile(file("/a.html")));
		assertTrue(filter.acceptFile(file("/a.css")));
	}

	@Test
	public void suffixFilterComparesTheSuffix() {
		// A null suffix accepts only names without a suffix.
		assertTrue(suffix(null, false).acceptFile(file("/README")));
		assertFalse(suffix(null, false).acceptFile(file("/a.txt")));
		// With caseSensitive false, html and HTML compare equal; with true they must match
		// exactly.
		assertTrue(suffix("html", false).acceptFile(file("/a.HTML")));
		assertFalse(suffix("html", true).acceptFile(file("/a.HTML")));
		assertTrue(suffix("HTML", true).acceptFile(file("/a.HTML")));
	}

	@Test
	public void pathFilterMatchesTheWholePath() {
		PathFilter filter = new PathFilter();
		// The expression must match the whole relative path: a trailing ".bak" or an extra folder
		// makes it fail.
		filter.setPattern("/docs/[a-z]+\\.html");
		assertTrue(filter.acceptFile(file("/docs/guide.html")));
		assertFalse(filter.acceptFile(file("/docs/guide.html.bak")));
		assertFalse(filter.acceptFile(file("/docs/sub/guide.html")));
	}
}
