/*
 * Turns a template source into output text by reading comment-style tags, by default <!--# ...
 * -->. A metadata tag puts attributes and XML into the FreeMarker data model, and a component tag
 * renders a registered template. An include pair emits the text between its tags, run through
 * FreeMarker first when flagged. Only include bodies and component output reach the result. parse
 * reads one tag at a time through readNextTag and findNextTag, then sorts it with the check
 * methods, which return null when the tag text does not fit their grammar.
 */
package de.dv.sbu.filehandler.ftl;

import de.dv.sbu.filehandler.ftl.dataprovider.util.Util;

import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.StringTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.ext.dom.NodeModel;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultSourceParser implements ISourceParser {

	private static final Logger logger = Logger.getLogger(DefaultSourceParser.class);

	/**
	 * Keys under which metadata and component data are stored in the data model handed to
	 * templates.
	 */
	public static final String METADATA_ATTRIBUTES_NAME = "attributes";
	public static final String METADATA_XML_NAME = "xml";
	public static final String COMPONENT_ATTRIBUTES_NAME = "componentattributes";
	public static final String COMPONENT_XML_NAME = "componentxml";
	public static final String COMPONENTNAME_NAME = "componentname";

	/**
	 * Delimiters that mark a tag; the text between them is the tag content given to the check
	 * methods.
	 */
	private String tagOpen;
	private String tagClose;

	/**
	 * Tag names matched at the start of tag content; startsWith makes the match exact and
	 * case-sensitive.
	 */
	private static final String TAGNAME_META = "sbu:metadata";
	private static final String TAGNAME_INCLUDE = "sbu:include";
	private static final String TAGNAME_COMPONENT = "sbu:component";

	/**
	 * Text written around each include body in the result; both are empty by default.
	 */
	private String includeBegin;
	private String includeEnd;

	/**
	 * Maps a component name to the template path loaded through the FreeMarker configuration.
	 */
	private Map<String, String> components;

	public DefaultSourceParser() {
		tagOpen = "<!--#";
		tagClose = "-->";
		includeBegin = "";
		includeEnd = "";
		components = new HashMap<String, String>();
	}

	public String getTagOpen() {
		return tagOpen;
	}

	public void setTagOpen(String s) throws NullPointerException {
		if (s == null) {
			throw new NullPointerException();
		} else {
			tagOpen = s;
		}
	}

	public String getTagClose() {
		return tagClose;
	}

	public void setTagClose(String s) throws NullPointerException {
		if (s == null) {
			throw new NullPointerException();
		} else {
			tagClose = s;
		}
	}

	public String getIncludeBegin() {
		return includeBegin;
	}

	public void setIncludeBegin(String includeBegin) throws NullPointerException {
		if (includeBegin == null) {
			throw new NullPointerException();
		} else {
			this.includeBegin = includeBegin;
		}
	}

	public String getIncludeEnd() {
		return includeEnd;
	}

	public void setIncludeEnd(String includeEnd) throws NullPointerException {
		if (includeEnd == null) {
			throw new NullPointerException();
		} else {
			this.includeEnd = includeEnd;
		}
	}

	/**
	 * Returns the field itself, so changes made through it affect later parses.
	 */
	public Map<String, String> getComponents() {
		return components;
	}

	public void setComponents(Map<String, String> components) throws NullPointerException {
		if (components == null) {
			throw new NullPointerException();
		} else {
			this.components = components;
		}
	}

	/**
	 * Concatenates include and component output in tag order. The first tag may be metadata, an
	 * include open or a component. Later tags may be an include open, a component, or the close of
	 * an open include; any other tag throws. For example, "x<!--# sbu:include -->Hi<!--#
	 * /sbu:include -->y" yields "Hi" framed by includeBegin and includeEnd. The reader must
	 * support mark and reset, and rootMap is changed in place.
	 */
	public String parse(Reader reader, Configuration configuration, Map<String, Object> rootMap) throws Exception {
		StringBuilder result = new StringBuilder();

		boolean insideInclude = false;
		TagReadResult token = readNextTag(reader, tagOpen, tagClose);
		boolean lookingForFirst = true;
		boolean ftlInclude = false;
		// readNextTag also returns null when an opener has no closer, which ends the loop just as
		// end of input does.
		while (token != null) {
			String tagContent = token.getTag();
			// lookingForFirst turns false after the first tag of any kind, so a later metadata tag
			// is rejected as invalid.
			if (lookingForFirst) {
				IncludeResult includeResult = checkIncludeOpen(tagContent);
				if (includeResult != null) {
					lookingForFirst = false;
					insideInclude = true;
					ftlInclude = includeResult.isFtl();
				} else {
					DataResult dataResult = checkMeta(tagContent);
					if (dataResult != null) {
						lookingForFirst = false;
						rootMap.put(METADATA_ATTRIBUTES_NAME, dataResult.getAttributes());
						rootMap.put(METADATA_XML_NAME, dataResult.getXml());
					} else {
						ComponentResult componentResult = checkComponent(tagContent);
						if (componentResult != null) {
							lookingForFirst = false;
							result.append(handleComponent(componentResult, configuration, rootMap, components));
						} else {
							throw new RuntimeException("invalid tag: " + tagContent);
						}
					}
				}
			} else {
				// While an include is open, only its close tag is legal, so includes do not nest;
				// the text read before the close tag is the include body.
				if (insideInclude == true) {
					if (!checkIncludeClose(tagContent)) {
						throw new RuntimeException("invalid tag: " + tagContent);
					} else {
						insideInclude = false;
						String content = token.getContent();
						
						
						// The body is compiled as template "::source::" in a fresh configuration
						// that copies locale and encoding. The multi-loader tries the string
						// loader first and then the main configuration's loader, so the body can
						// reach the same templates.
						if (ftlInclude) {
							Configuration includeConfiguration = new Configuration();
							includeConfiguration.setLocale(configuration.getLocale());
							includeConfiguration.setDefaultEncoding(configuration.getDefaultEncoding());
							StringTemplateLoader strTemplateLoader = new StringTemplateLoader();
							strTemplateLoader.putTemplate("::source::", content);
							MultiTemplateLoader templateLoader = new MultiTemplateLoader(new TemplateLoader[] {strTemplateLoader, configuration.getTemplateLoader()});
							includeConfiguration.setTemplateLoader(templateLoader);
							Template template = includeConfiguration.getTemplate("::source::");
							StringWriter writer = new StringWriter();
							template.process(rootMap, writer);
							content = writer.getBuffer().toString();
							ftlInclude = false;
						}
						
						
						result.append(includeBegin);
						result.append(content);
						result.append(includeEnd);
					}
				} else {
					IncludeResult includeResult = checkIncludeOpen(tagContent);
					if (includeResult != null) {
						lookingForFirst = false;
						insideInclude = true;
						ftlInclude = includeResult.isFtl();
					} else {
						ComponentResult componentResult = checkComponent(tagContent);
						if (componentResult != null) {
							lookingForFirst = false;
							result.append(handleComponent(componentResult, configuration, rootMap, components));
						} else {
							throw new RuntimeException("invalid tag: " + tagContent);
						}
					}
				}
			}
			token = readNextTag(reader, tagOpen, tagClose);
		}
		// An include opened but not closed before input ends is an error, and its body is
		// discarded.
		if (insideInclude) {
			throw new RuntimeException("include section not closed");
		} else {
			return result.toString();
		}
	}

	/**
	 * Works on a copy of the data model, so the component's name, attributes and XML stay out of
	 * the caller's map. It then processes the template registered for that name. An unregistered
	 * name is logged and gives empty output; template errors are rethrown unchecked.
	 */
	private String handleComponent(ComponentResult result, Configuration configuration, Map<String, Object> rootMapBase, Map<String, String> components) {
		Map<String, Object> rootMap = new HashMap<String, Object>();
		rootMap.putAll(rootMapBase);
		rootMap.put(COMPONENTNAME_NAME, result.getName());
		String templatePath = components.get(result.getName());
		if (templatePath == null) {
			logger.warn("no registered component: " + result.getName());
			return "";
		} else {
			rootMap.put(COMPONENT_ATTRIBUTES_NAME, result.getData().getAttributes());
			rootMap.put(COMPONENT_XML_NAME, result.getData().getXml());
			try {
				Template template = configuration.getTemplate(templatePath);
				StringWriter out = new StringWriter();
				template.process(rootMap, out);
				return out.getBuffer().toString();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * One tag read from the source: tag is the text between opener and closer, and content is the
	 * text before the opener since the previous tag.
	 */
	private class TagReadResult {

		private String tag;
		private String content;

		public TagReadResult(String tag, String content) {
			this.tag = tag;
			this.content = content;
		}

		public String getTag() {
			return tag;
		}

		public String getContent() {
			return content;
		}

	}

	/**
	 * Collects the text up to the next opener, then the tag text up to the closer. It returns null
	 * if either delimiter is missing before input ends.
	 */
	private TagReadResult readNextTag(Reader reader, String tagOpen, String tagClose) throws IOException {
		StringBuilder contentCollector = new StringBuilder();
		if (!findNextTag(reader, tagOpen, contentCollector)) {
			return null;
		} else {
			StringBuilder tagCollector = new StringBuilder();
			if (!findNextTag(reader, tagClose, tagCollector)) {
				return null;
			} else {
				return new TagReadResult(tagCollector.toString(), contentCollector.toString());
			}
		}
	}

	/**
	 * Scans through a window twice the delimiter's length that moves forward one delimiter length
	 * per step, so a delimiter spanning two steps still lies wholly inside some window. Mark and
	 * reset rewind each window, and the reader ends just past the delimiter. For "abcd-->" with
	 * "-->", window "abcd--" misses and "abc" is collected, then "d-->" hits at index 1, "d" is
	 * collected and "-->" is skipped.
	 */
	private boolean findNextTag(Reader reader, String tag, StringBuilder contentCollector) throws IOException {
		char buffer[] = new char[2 * tag.length()];
		int stepSize = tag.length();
		reader.mark(buffer.length);
		int count = reader.read(buffer);
		while (count > 0) {
			String s = new String(buffer, 0, count);
			int index = s.indexOf(tag);
			if (index >= 0) {
				if (index != 0) {
					if (contentCollector != null) {
						contentCollector.append(buffer, 0, index);
					}
				}
				reader.reset();
				reader.skip(index + tag.length());
				return true;
			} else {
				if (contentCollector != null) {
					contentCollector.append(buffer, 0, stepSize);
				}
				reader.reset();
				reader.skip(stepSize);
				reader.mark(buffer.length);
			}
			count = reader.read(buffer);
		}
		return false;
	}

	/**
	 * Returns the first non-whitespace index at or after beginIndex, or the length when only
	 * whitespace remains; a beginIndex past the end comes back unchanged.
	 */
	int skipWhitespacePosition(String tagContent, int beginIndex) {
		int index = beginIndex;
		while (index < tagContent.length() && Character.isWhitespace(tagContent.charAt(index))) {
			index++;
		}
		return index;
	}

	/**
	 * Parses an optional attributes={...} part followed by an optional xml={...} part, in that
	 * order and separated only by whitespace. Any syntax error or helper exception yields null,
	 * while empty or all-whitespace input gives empty attributes and no XML. Braces do not nest,
	 * so each body ends at the first }.
	 */
	DataResult extractAttributesAndXml(String tagContent, int beginIndex) {
		int index = beginIndex;
		Map<String, String> attributes = new HashMap<String, String>();
		NodeModel xml = null;
		if (index >= tagContent.length()) {
			return new DataResult(attributes, xml);
		} else {
			index = skipWhitespacePosition(tagContent, index);
			if (index >= tagContent.length()) {
				return new DataResult(attributes, xml);
			} else {
				if (tagContent.startsWith(METADATA_ATTRIBUTES_NAME, index)) {
					index = skipWhitespacePosition(tagContent, index + METADATA_ATTRIBUTES_NAME.length());
					if ((index == tagContent.length()) || (tagContent.charAt(index) != '=')) {
						return null;
					} else {
						index = skipWhitespacePosition(tagContent, index + 1);
						// The brace must not be the last character, leaving room for the closing
						// one; "attributes={}" passes with an empty body.
						if ((index < tagContent.length() - 1) && (tagContent.charAt(index) == '{')) {
							int index1 = index + 1;
							index = tagContent.indexOf('}', index1);
							if (index < index1) {
								return null;
							} else {
								try {
									attributes = Util.extractAttributes(tagContent.substring(index1, index));
								} catch (Exception e) {
									return null;
								}
								index = skipWhitespacePosition(tagContent, index + 1);
								if (index >= tagContent.length()) {
									return new DataResult(attributes, xml);
								}
							}
						} else {
							return null;
						}
					}
				}
				if (tagContent.startsWith(METADATA_XML_NAME, index)) {
					index = skipWhitespacePosition(tagContent, index + METADATA_XML_NAME.length());
					if ((index == tagContent.length()) || (tagContent.charAt(index) != '=')) {
						return null;
					} else {
						index = skipWhitespacePosition(tagContent, index + 1);
						if ((index < tagContent.length() - 1) && (tagContent.charAt(index) == '{')) {
							int index1 = index + 1;
							index = tagContent.indexOf('}', index1);
							if (index < index1) {
								return null;
							} else {
								try {
									xml = Util.xmlNodeModel(tagContent.substring(index1, index));
								} catch (Exception e) {
									return null;
								}
								index = skipWhitespacePosition(tagContent, index + 1);
								if (index != tagContent.length()) {
									return null;
								} else {
									return new DataResult(attributes, xml);
								}
							}
						} else {
							return null;
						}
					}
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Accepts only a slash and the include tag name with optional whitespace around them, such as
	 * " / sbu:include ", and fails on anything after the name.
	 */
	boolean checkIncludeClose(String tagContent) {
		int index = skipWhitespacePosition(tagContent, 0);
		if ((index < tagContent.length() - 1) && (tagContent.charAt(index) == '/')) {
			index = skipWhitespacePosition(tagContent, index + 1);
			if (!tagContent.startsWith(TAGNAME_INCLUDE, index)) {
				return false;
			} else {
				index += TAGNAME_INCLUDE.length();
				index = skipWhitespacePosition(tagContent, index);
				return (index == tagContent.length());
			}
		} else {
			return false;
		}
	}

	/**
	 * The bare tag name gives a plain include. It may be followed by ftl="...", where a value
	 * equal to true in any case marks the body as FreeMarker. Any other text after the name or
	 * after the quoted value yields null.
	 */
	IncludeResult checkIncludeOpen(String tagContent) {
		int index = skipWhitespacePosition(tagContent, 0);
		if (index == tagContent.length()) {
			return null;
		} else {
			if (!tagContent.startsWith(TAGNAME_INCLUDE, index)) {
				return null;
			} else {
				index += TAGNAME_INCLUDE.length();
				if (index == tagContent.length()) {
					return new IncludeResult(false);
				} else {
					// Requiring whitespace after the name keeps a longer name that starts with the
					// include name from matching.
					if (!Character.isWhitespace(tagContent.charAt(index))) {
						return null;
					} else {
						index = skipWhitespacePosition(tagContent, index);
						if (index == tagContent.length()) {
							return new IncludeResult(false);
						} else {
							if (!tagContent.startsWith("ftl", index)) {
								return null;
							} else {
								index = skipWhitespacePosition(tagContent, index + "ftl".length());
								if ((index == tagContent.length()) || (tagContent.charAt(index) != '=')) {
									return null;
								} else {
									index = skipWhitespacePosition(tagContent, index + 1);
									if ((index < tagContent.length() - 1) && (tagContent.charAt(index) == '\"')) {
										int index1 = index;
										index = tagContent.indexOf('\"', index1 + 1);
										if (index < index1) {
											return null;
										} else {
											boolean ftl = tagContent.substring(index1 + 1, index).equalsIgnoreCase("true");
											index = skipWhitespacePosition(tagContent, index + 1);
											if (index != tagContent.length()) {
												return null;
											} else {
												return new IncludeResult(ftl);
											}
										}
									} else {
										return null;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Needs the component tag name followed by name="...", with optional attributes and xml parts.
	 * The bare tag name yields null, and a data part that fails to parse invalidates the whole
	 * tag.
	 */
	ComponentResult checkComponent(String tagContent) {
		int index = skipWhitespacePosition(tagContent, 0);
		if (index == tagContent.length()) {
			return null;
		} else {
			if (!tagContent.startsWith(TAGNAME_COMPONENT, index)) {
				return null;
			} else {
				index += TAGNAME_COMPONENT.length();
				if (index == tagContent.length()) {
					return null;
				} else {
					if (!Character.isWhitespace(tagContent.charAt(index))) {
						return null;
					} else {
						index = skipWhitespacePosition(tagContent, index);
						if (index == tagContent.length()) {
							return null;
						} else {
							if (!tagContent.startsWith("name", index)) {
								return null;
							} else {
								index = skipWhitespacePosition(tagContent, index + "name".length());
								if ((index == tagContent.length()) || (tagContent.charAt(index) != '=')) {
									return null;
								} else {
									index = skipWhitespacePosition(tagContent, index + 1);
									if ((index < tagContent.length() - 1) && (tagContent.charAt(index) == '\"')) {
										int index1 = index;
										index = tagContent.indexOf('\"', index1 + 1);
										if (index < index1) {
											return null;
										} else {
											String name = tagContent.substring(index1 + 1, index);
											index = skipWhitespacePosition(tagContent, index + 1);
											if (index == tagContent.length()) {
												return new ComponentResult(name, null);
											} else {
												DataResult data = extractAttributesAndXml(tagContent, index);
												if (data == null) {
													return null;
												} else {
													return new ComponentResult(name, data);
												}
											}
										}
									} else {
										return null;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The metadata tag name alone gives empty attributes and no XML. An unparseable data part
	 * yields null, which parse then reports as an invalid tag.
	 */
	DataResult checkMeta(String tagContent) {
		int index = skipWhitespacePosition(tagContent, 0);
		if (index == tagContent.length()) {
			return null;
		} else {
			if (!tagContent.startsWith(TAGNAME_META, index)) {
				return null;
			} else {
				index += TAGNAME_META.length();
				if (index == tagContent.length()) {
					return new DataResult(null, null);
				} else {
					if (!Character.isWhitespace(tagContent.charAt(index))) {
						return null;
					} else {
						index = skipWhitespacePosition(tagContent, index);
						if (index == tagContent.length()) {
							return new DataResult(null, null);
						} else {
							return extractAttributesAndXml(tagContent, index);
						}
					}
				}
			}
		}
	}

	/**
	 * Data parsed from a metadata or component tag. A null attribute map is replaced by an empty
	 * one, while xml stays null when no xml part was given.
	 */
	class DataResult {

		private Map<String, String> attributes;
		private NodeModel xml;

		public DataResult(Map<String, String> attributes, NodeModel xml) {
			this.attributes = attributes != null ? attributes : new HashMap<String, String>();
			this.xml = xml;
		}

		public Map<String, String> getAttributes() {
			return attributes;
		}

		public NodeModel getXml() {
			return xml;
		}

	}

	/**
	 * A component name with its data. Absent data becomes an empty DataResult, so handleComponent
	 * can read attributes and XML directly; a null name is rejected.
	 */
	class ComponentResult {

		private String name;
		private DataResult data;

		public ComponentResult(String name, DataResult data) throws NullPointerException {
			if (name == null) {
				throw new NullPointerException();
			} else {
				this.name = name;
				this.data = data != null ? data : new DataResult(new HashMap<String, String>(), null);
			}
		}

		public String getName() {
			return name;
		}

		public DataResult getData() {
			return data;
		}

	}

	/**
	 * Records whether an include body is to be rendered as FreeMarker before it is written out.
	 */
	class IncludeResult {

		private boolean ftl;

		public IncludeResult(boolean ftl) {
			this.ftl = ftl;
		}

		public boolean isFtl() {
			return ftl;
		}

	}

}
