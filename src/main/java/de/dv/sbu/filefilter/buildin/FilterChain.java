/*
 * Combines child filters into one decision. In OR mode the first child that accepts decides for
 * acceptance, and in AND mode the first child that rejects decides for rejection. Children after
 * the deciding one are not consulted. A new chain is empty and in OR mode.
 */
package de.dv.sbu.filefilter.buildin;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.filefilter.IFileFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements IFileFilter {

	public enum Mode {
		AND, OR
	}
	
	public List<IFileFilter> filters;
	public Mode mode;

	public FilterChain() {
		filters = new ArrayList<IFileFilter>();
		mode = Mode.OR;
	}

	public boolean acceptFile(SourceFileInformation fileInfo) {
		// An empty or null list rejects every file, in both modes.
		if ((filters == null) || (filters.size() == 0)) {
			return false;
		} else {
			for (IFileFilter filter : filters) {
				boolean result = filter.acceptFile(fileInfo);
				if (mode == Mode.OR) {
					if (result == true) {
						return true;
					}
				} else if (mode == Mode.AND) {
					if (result == false) {
						return false;
					}
				}
			}
			// No child decided early: in OR mode none accepted, and in AND mode all accepted.
			if (mode == Mode.OR) {
				return false;
			} else if (mode == Mode.AND) {
				return true;
			} else {
				return false;
			}
		}
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) throws NullPointerException {
		if (mode == null) {
			throw new NullPointerException();
		} else {
			this.mode = mode;
		}
	}

	public List<IFileFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<IFileFilter> filters) throws NullPointerException {
		if ((filters == null) || filters.contains(null)) {
			throw new NullPointerException();
		} else {
			this.filters = filters;
		}
	}

}
