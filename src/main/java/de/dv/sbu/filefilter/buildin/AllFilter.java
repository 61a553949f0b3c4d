/*
 * Accepts every file it is asked about, whatever its information holds.
 */
package de.dv.sbu.filefilter.buildin;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.filefilter.IFileFilter;

public class AllFilter implements IFileFilter {

	public boolean acceptFile(SourceFileInformation fileInfo) {
		return true;
	}

}
