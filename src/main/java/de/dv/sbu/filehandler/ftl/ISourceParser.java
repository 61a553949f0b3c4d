/*
 * Turns a source file's text into the content string given to the layout.
 */
package de.dv.sbu.filehandler.ftl;

import freemarker.template.Configuration;

import java.io.Reader;
import java.util.Map;

public interface ISourceParser {
	String parse(Reader input, Configuration configuration, Map<String, Object> rootMap) throws Exception;
}
