/*
 * Builds small sites in a temporary folder by the same steps as the command line starter. Each
 * build writes a configuration and a layout, loads the configuration (with extension mappings when
 * their directory exists) and sets the source, resource and target roots. It then runs a Builder
 * whose error listener collects failing files. Tests write sources under src and read results
 * under out. They check rendered pages with navigation links, byte-exact copies, that one failing
 * file does not stop the others, overlay choice, closed files and a filter that comes from an
 * extension.
 */
package de.dv.sbu.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dv.sbu.CommandLineStarter;
import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.filefilter.IFileFilter;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds small sites the way the command line starter does
 */
public class BuilderTest {

	/**
	 * Gives each test a fresh, empty root folder, which is removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Pages ending in html go to the template handler with a two-node navigation, Home and its
	 * child Page. A second instruction pairs the all-filter with the binary handler; the tests
	 * expect other files to be copied.
	 */
	private static final String CONFIGURATION = "<configuration>"
			+ "<instruction><suffix-filter suffix=\"html\"/><ftl-file-handler>"
			+ "<data-provider name=\"navigation\"><navigation>"
			+ "<node name=\"Home\" target=\"/index.html\"><node name=\"Page\" target=\"/sub/page.html\"/></node>"
			+ "</navigation></data-provider>"
			+ "</ftl-file-handler></instruction>"
			+ "<instruction><all-filter/><binary-file-handler/></instruction>"
			+ "</configuration>";

	/**
	 * Prints the title in brackets, then each navigation node as name=link with a * after the
	 * active one, then the page content. For /sub/page.html this gives "[A
	 * page]Home=../index.html;Page=page.html*;Body".
	 */
	private static final String LAYOUT = "[${attributes.title}]"
			+ "<#list dataprovider.navigation.nodeIterator() as n>${n.name}=${dataprovider.navigation.href(n)}<#if n.active>*</#if>;</#list>"
			+ "${content}";

	/**
	 * Files reported to the error listener, in the order they were reported; JUnit creates a new
	 * instance for each test, so this list starts empty.
	 */
	private final List<File> errors = new ArrayList<File>();

	/**
	 * Creates missing parent folders first, so paths such as "src/blog/post.html" can be written
	 * directly; the text is stored as UTF-8.
	 */
	private void write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Every build also writes layout.ftl into the resource directory, so each test has a layout
	 * before the builder starts.
	 */
	private void build(String configurationText) throws Exception {
		write("sbu.xml", configurationText);
		write(CommandLineStarter.RESOURCE_DIRECTORY + "/layout.ftl", LAYOUT);

		File configurationFile = new File(folder.getRoot(), "sbu.xml");
		File parentDir = configurationFile.getParentFile();
		// Only the extension test creates this directory; the other tests take the plain load.
		File extensionDir = new File(parentDir, CommandLineStarter.EXTENSION_DIRECTORY);
		Reader reader = new FileReader(configurationFile);
		BuilderConfigurationDao dao = new BuilderConfigurationDao();
		BuilderConfiguration configuration = extensionDir.isDirectory() ? dao.loadBuilderConfiguration(reader, extensionDir)
				: dao.loadBuilderConfiguration(reader);
		// Closing the reader here matters for noSourceOrOutputFileStaysOpen: an open handle on
		// sbu.xml lies inside the temporary root and would fail that check.
		reader.close();
		configuration.setSourceRoot(new File(parentDir, CommandLineStarter.SOURCE_DIRECTORY));
		configuration.setResourceRoot(new File(parentDir, CommandLineStarter.RESOURCE_DIRECTORY));
		configuration.setTargetRoot(new File(parentDir, CommandLineStarter.TARGET_DIRECTORY));

		Builder builder = new Builder(configuration);
		// The listener only records the file, so the tests can expect the other files to still be
		// built after one fails.
		builder.setErrorListener(new IErrorListener() {
			public void onError(File file, Exception ex) {
				errors.add(file);
			}
		});
		builder.start();
	}

	@Test
	public void buildsPagesInTheirLayoutAndCopiesOtherFiles() throws Exception {
		// The metadata tag sets the title, and the text outside the include ("ignored") must not
		// reach the output.
		write("src/sub/page.html", "<!--# sbu:metadata attributes={title=\"A page\"} -->"
				+ "ignored<!--# sbu:include -->Body<!--# /sbu:include -->");
		// A zero byte, 255, LF and CR check that copying changes neither the bytes nor the line
		// endings.
		byte[] image = { 0, 1, 2, (byte) 255, 10, 13 };
		Files.write(new File(folder.getRoot(), "src/image.png").toPath(), image);

		build(CONFIGURATION);

		assertTrue(errors.isEmpty());
		// Links are relative to /sub/: Home goes up one level, Page is the current file and is
		// marked active.
		assertEquals("[A page]Home=../index.html;Page=page.html*;Body", read("out/sub/page.html"));
		assertArrayEquals(image, Files.readAllBytes(new File(folder.getRoot(), "out/image.png").toPath()));
	}

	@Test
	public void invalidTagReachesTheErrorListenerAndTheOthersAreBuilt() throws Exception {
		// An unknown tag makes this page fail on its own.
		write("src/bad.html", "<!--# sbu:unknown -->");
		write("src/index.html", "<!--# sbu:metadata attributes={title=\"Home\"} --><!--# sbu:include -->Hi<!--# /sbu:include -->");
		write("src/style.css", "p{}");

		build(CONFIGURATION);

		// Only bad.html is reported, while index.html and style.css are still produced.
		assertEquals(1, errors.size());
		assertEquals("bad.html", errors.get(0).getName());
		assertEquals("[Home]Home=index.html*;Page=sub/page.html;Hi", read("out/index.html"));
		assertEquals("p{}", read("out/style.css"));
	}

	@Test
	public void firstOverlayAcceptingAPageSetsItsLayoutAndSuffix() throws Exception {
		write("resource/blog.ftl", "blog:${content}");
		write("src/blog/post.html", "<!--# sbu:include -->Post<!--# /sbu:include -->");
		write("src/index.html", "<!--# sbu:metadata attributes={title=\"Home\"} --><!--# sbu:include -->Hi<!--# /sbu:include -->");

		build(CONFIGURATION.replace("<ftl-file-handler>", "<ftl-file-handler forced-suffix=\"htm\">").replace("</ftl-file-handler>",
				"<overlay layout-template=\"blog.ftl\" forced-suffix=\"xhtml\"><simple-path-filter pattern=\"/blog/*\"/></overlay>"
						+ "<overlay layout-template=\"other.ftl\"><simple-path-filter pattern=\"/blog/*\"/></overlay></ftl-file-handler>"));

		assertTrue(errors.isEmpty());
		assertEquals("blog:Post", read("out/blog/post.xhtml"));
		assertEquals("[Home]Home=index.html*;Page=sub/page.html;Hi", read("out/index.htm"));
	}

	@Test
	public void noSourceOrOutputFileStaysOpen() throws Exception {
		// broken.ftl refers to an undefined variable, so rendering broken/page.html fails while
		// index.html still builds.
		write("resource/broken.ftl", "${missing}");
		write("src/index.html", "<!--# sbu:metadata attributes={title=\"Home\"} -->");
		write("src/broken/page.html", "<!--# sbu:include -->x<!--# /sbu:include -->");

		build(CONFIGURATION.replace("</ftl-file-handler>",
				"<overlay layout-template=\"broken.ftl\"><simple-path-filter pattern=\"/broken/*\"/></overlay></ftl-file-handler>"));

		assertEquals(1, errors.size());
		String root = folder.getRoot().getCanonicalPath();
		// On Linux, /proc/self/fd lists this process's open descriptors. Resolving each one gives
		// the file it points to, and none may lie under the temporary root, so even the failed
		// page must have its files closed.
		for (File descriptor : new File("/proc/self/fd").listFiles()) {
			assertFalse(descriptor.getCanonicalPath(), descriptor.getCanonicalPath().startsWith(root));
		}
	}

	/** A filter that an extension brings: files whose name is at most maxLength long */
	public static class ShortNameFilter implements IFileFilter {

		/**
		 * Starts at 0, so until it is set only an empty name passes.
		 */
		private int maxLength;

		public int getMaxLength() {
			return maxLength;
		}

		public void setMaxLength(int maxLength) {
			this.maxLength = maxLength;
		}

		/**
		 * Accepts when the length of getName() is at most maxLength.
		 */
		public boolean acceptFile(SourceFileInformation fileInfo) {
			return fileInfo.getName().length() <= maxLength;
		}
	}

	@Test
	public void extensionMappingNamesItsOwnFilter() throws Exception {
		// The mapping binds ShortNameFilter to the element short-name-filter and its max-length
		// attribute to the integer field maxLength. This lets the configuration below use the
		// element.
		write(CommandLineStarter.EXTENSION_DIRECTORY + "/short-names.xml", "<mapping>"
				+ "<class name=\"" + ShortNameFilter.class.getName() + "\"><map-to xml=\"short-name-filter\"/>"
				+ "<field name=\"maxLength\" type=\"integer\"><bind-xml name=\"max-length\" node=\"attribute\"/></field>"
				+ "</class></mapping>");
		write("src/abc.txt", "a");
		write("src/toolong.txt", "b");

		// There is no all-filter instruction, so a file this filter refuses matches no instruction
		// and gets no output.
		build("<configuration><instruction><short-name-filter max-length=\"3\"/><binary-file-handler/></instruction></configuration>");

		assertTrue(errors.isEmpty());
		assertEquals("a", read("out/abc.txt"));
		assertFalse(new File(folder.getRoot(), "out/toolong.txt").exists());
	}
}
