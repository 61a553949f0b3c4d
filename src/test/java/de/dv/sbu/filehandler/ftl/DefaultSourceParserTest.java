/*
 * Runs DefaultSourceParser on strings, with FreeMarker templates coming from an in-memory loader.
 * The tests check the text the parse returns and what it puts into the root map that a layout
 * later reads.
 */
package de.dv.sbu.filehandler.ftl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Reading source pages
 */
public class DefaultSourceParserTest {

	private final DefaultSourceParser parser = new DefaultSourceParser();
	private final StringTemplateLoader templates = new StringTemplateLoader();
	private final Configuration configuration = new Configuration();
	private final Map<String, Object> rootMap = new HashMap<String, Object>();

	private String parse(String source) throws Exception {
		// The loader is set before each parse, so templates a test has just added to it can be
		// found.
		configuration.setTemplateLoader(templates);
		return parser.parse(new BufferedReader(new StringReader(source)), configuration, rootMap);
	}

	@Test
	public void includesAreCopiedOrRunAsTemplates() throws Exception {
		rootMap.put("name", "World");
		// Text outside includes is dropped. A plain include is copied as it stands, so "${name} "
		// stays literal, while ftl="true" runs against rootMap and gives "Hello World".
		assertEquals("${name} Hello World", parse("skipped<!--# sbu:include -->${name} <!--# /sbu:include -->skipped"
				+ "<!--# sbu:include ftl=\"true\" -->Hello ${name}<!--# /sbu:include -->"));
	}

	@Test
	public void componentsRenderTheirRegisteredTemplate() throws Exception {
		// The component's template sees its name as componentname and its attributes as
		// componentattributes, so this renders "box:red"; an unregistered name adds nothing and
		// raises no error.
		templates.putTemplate("box.ftl", "${componentname}:${componentattributes.color}");
		parser.getComponents().put("box", "box.ftl");
		assertEquals("box:red", parse("<!--# sbu:component name=\"box\" attributes={color=\"red\"} -->"
				+ "<!--# sbu:component name=\"unregistered\" -->"));
	}

	@Test
	public void metadataReachesTheLayout() throws Exception {
		// Metadata adds no text, but it stores its attributes and its parsed XML in rootMap under
		// attributes and xml; the comma inside the quoted title is kept.
		assertEquals("", parse("<!--# sbu:metadata attributes={title=\"A, B\"} xml={<info><a>1</a></info>} -->"));
		StringWriter out = new StringWriter();
		new Template("layout", "${attributes.title}/${xml.info.a}", configuration).process(rootMap, out);
		assertEquals("A, B/1", out.toString());
	}

	@Test
	public void unclosedIncludesAndUnknownTagsAreErrors() {
		// A missing closing tag, and an unknown tag even after a valid include, both end in a
		// RuntimeException.
		assertThrows(RuntimeException.class, () -> parse("<!--# sbu:include -->open"));
		assertThrows(RuntimeException.class, () -> parse("<!--# sbu:include -->a<!--# /sbu:include --><!--# sbu:unknown -->"));
	}

	@Test
	public void otherTagsAndIncludeBordersAreUsed() throws Exception {
		parser.setTagOpen("[[");
		parser.setTagClose("]]");
		parser.setIncludeBegin("<div>");
		parser.setIncludeEnd("</div>");
		// With [[ and ]] as tags the default markers are plain text, and the copied part is
		// wrapped in the include begin and end strings.
		assertEquals("<div><!--# sbu:unknown --></div>", parse("[[sbu:include]]<!--# sbu:unknown -->[[/sbu:include]]"));
	}
}
