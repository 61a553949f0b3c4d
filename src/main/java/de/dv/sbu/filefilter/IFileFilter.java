package de.dv.sbu.filefilter;

import de.dv.sbu.SourceFileInformation;

/**
 * Predicate over source files; filters can be combined through FilterChain and NotFilter.
 */
public interface IFileFilter {

	/**
	 * Decide wether given file will be accepted or not.
	 * @param fileInfo
	 * @return
	 */
	public boolean acceptFile(SourceFileInformation fileInfo);
	
}
