/*
 * Accepts a file when its whole relative path matches a Java regular expression; the default ".*"
 * accepts any path.
 */
package de.dv.sbu.filefilter.buildin;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.filefilter.IFileFilter;

public class PathFilter implements IFileFilter {

	private String pattern;

	public PathFilter() {
		pattern = ".*";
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
		// String.matches needs the entire path to match, not just a part of it.
		return (fileInfo.getRelativePath().matches(pattern));
	}

}
