/*
 * Accepts a file whose reported suffix equals a configured string. The default is "htm", compared
 * without regard to case.
 */
package de.dv.sbu.filefilter.buildin;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.filefilter.IFileFilter;

public class SuffixFilter implements IFileFilter {

	private String suffix;
	private boolean caseSensitive;

	public SuffixFilter() {
		suffix = "htm";
		caseSensitive = false;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) throws NullPointerException {
		this.suffix = suffix;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean acceptFile(SourceFileInformation fileInfo) {
		// A null suffix selects only files that report no suffix at all.
		if (suffix == null) {
			return (fileInfo.getSuffix() == null);
		} else {
			if (caseSensitive) {
				return suffix.equals(fileInfo.getSuffix());
			} else {
				// equalsIgnoreCase returns false for a null file suffix rather than throwing.
				return suffix.equalsIgnoreCase(fileInfo.getSuffix());
			}
		}
	}

}
