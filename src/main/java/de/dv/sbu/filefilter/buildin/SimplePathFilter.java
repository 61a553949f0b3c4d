/*
 * Accepts a file when its relative path matches a glob in which each * stands for any run of
 * characters and all other text is literal. The glob is rebuilt into a regular expression on each
 * call.
 */
package de.dv.sbu.filefilter.buildin;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.filefilter.IFileFilter;

/**
 * Simple Path Filter, provides * wildcards on relative paths 
 * within build directory.
 *
 */
public class SimplePathFilter implements IFileFilter {

	private String pattern;

	public SimplePathFilter() {
		pattern = "*";
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) throws NullPointerException {
		if (pattern == null) {
			throw new NullPointerException();
		} else {
			this.pattern = pattern;
		}
	}

	public boolean acceptFile(SourceFileInformation fileInfo) {
		if (pattern == null) {
			return false;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("\\Q");
			// For "a*b" the loop builds \Qa\E.*\Qb\E.*\Q, and trimming leaves \Qa\E.*\Qb\E; limit
			// -1 keeps trailing empty parts, so "a*" still ends in .*.
			String parts[] = pattern.split("\\Q*\\E", -1);
			for (String part : parts) {
				sb.append(part);
				sb.append("\\E");
				sb.append(".*");
				sb.append("\\Q");
			}
			sb.setLength(sb.length() - ".*\\Q".length()); // no wildcard after the last part
			return (fileInfo.getRelativePath().matches(sb.toString()));
		}
	}

}
