/*
 * Inverts the decision of one wrapped filter. It starts out wrapping an accept-all filter, so a
 * fresh instance rejects every file.
 */
package de.dv.sbu.filefilter.buildin;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.filefilter.IFileFilter;

public class NotFilter implements IFileFilter {

	private IFileFilter filter;

	public NotFilter() {
		filter = new AllFilter();
	}

	public IFileFilter getFilter() {
		return filter;
	}

	public void setFilter(IFileFilter filter) throws NullPointerException {
		if (filter == null) {
			throw new NullPointerException();
		} else {
			this.filter = filter;
		}
	}

	public boolean acceptFile(SourceFileInformation fileInfo) {
		// setFilter refuses null, so this branch only guards the field.
		if (filter == null) {
			return false;
		} else {
			return (!filter.acceptFile(fileInfo));
		}
	}
}
