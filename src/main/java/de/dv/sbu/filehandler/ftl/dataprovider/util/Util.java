package de.dv.sbu.filehandler.ftl.dataprovider.util;

import de.dv.sbu.SourceFileInformation;

import freemarker.ext.dom.NodeModel;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;

/**
 * Helpers shared by the source parser and the data providers
 */
public class Util {

	/** One pair key="value", followed by whitespace or the end of the text */
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("([^\\s=\"]+)\\s*=\\s*\"([^\"]*)\"(\\s+|$)");

	/**
	 * Reads whitespace separated pairs key="value" into a map.
	 *
	 * @param text the pairs, may be empty
	 * @return the pairs by key
	 * @throws IllegalArgumentException if the text is not made of such pairs
	 */
	public static Map<String, String> extractAttributes(final String text) throws IllegalArgumentException {
		final Map<String, String> attributes = new HashMap<String, String>();
		// Trimming lets leading and trailing whitespace pass. The pattern needs whitespace or the
		// end of the text after each pair. Empty or blank text skips the loop and returns an empty
		// map.
		final String pairs = text.trim();
		final Matcher matcher = ATTRIBUTE_PATTERN.matcher(pairs);
		int index = 0;
		while (index < pairs.length()) {
			// region plus lookingAt anchors each match where the previous one ended, so any text
			// between pairs throws.
			matcher.region(index, pairs.length());
			if (!matcher.lookingAt()) {
				throw new IllegalArgumentException("invalid attributes: " + text);
			}
			// A repeated key keeps its last value.
			attributes.put(matcher.group(1), matcher.group(2));
			index = matcher.end();
		}
		return attributes;
	}

	/**
	 * Parses the given xml text for use in templates.
	 *
	 * @param text the xml document
	 * @return the document's node model
	 * @throws Exception if the text is no well-formed xml
	 */
	public static NodeModel xmlNodeModel(final String text) throws Exception {
		return NodeModel.parse(new InputSource(new StringReader(text)));
	}

	/**
	 * Calculates the link to a target relative to the folder of the current source file.
	 *
	 * @param target path inside the source root, beginning with /
	 * @param current the current source file
	 * @return the relative link
	 */
	public static String resolveSourceFilePath(final String target, final SourceFileInformation current) {
		// The limit -1 keeps a trailing empty element. Element 0 is empty because both paths start
		// with "/", so the comparison starts at 1. The last element is the file name, which is
		// never compared.
		final String[] from = current.getRelativePath().split("/", -1);
		final String[] to = target.split("/", -1);
		int common = 1;
		// Example: current "/docs/guide.html" and target "/about.html" stop at common = 1. That
		// gives one "../" and then "about.html".
		while (common < from.length - 1 && common < to.length - 1 && from[common].equals(to[common])) {
			common++;
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = common; i < from.length - 1; i++) {
			sb.append("../");
		}
		for (int i = common; i < to.length; i++) {
			sb.append(to[i]);
			if (i < to.length - 1) {
				sb.append('/');
			}
		}
		// Empty only when the target names the current folder with a trailing "/". Example: target
		// "/docs/" from "/docs/x.html" gives "./".
		return sb.length() == 0 ? "./" : sb.toString();
	}
}
