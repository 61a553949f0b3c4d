package de.dv.sbu.builder;

import de.dv.sbu.filefilter.IFileFilter;
import de.dv.sbu.filehandler.IFileHandler;

/**
 * A single instruction for a builder
 */
public class BuilderInstruction {
	
	/** The filter for the files to handle */
	private IFileFilter fileFilter;
	
	/** The handler for the filters files */
	private IFileHandler fileHandler;
	
	
	/**
	 * Leaves filter and handler null; both must be set before a build, because the builder calls
	 * each of them without a check.
	 */
	public BuilderInstruction() {
	}
	
	
	/**
	 * Rejects a null filter or handler with a NullPointerException.
	 */
	public BuilderInstruction(IFileFilter fileFilter, IFileHandler fileHandler) throws NullPointerException {
		super();
		if(fileFilter==null || fileHandler==null) {
			throw new NullPointerException();
		}
		this.fileFilter=fileFilter;
		this.fileHandler=fileHandler;
	}

	/**
	 * @return the fileFilter
	 */
	public IFileFilter getFileFilter() {
		return fileFilter;
	}

	/**
	 * @return the fileHandler
	 */
	public IFileHandler getFileHandler() {
		return fileHandler;
	}

	/**
	 * @param fileFilter the fileFilter to set
	 */
	public void setFileFilter(IFileFilter fileFilter) throws NullPointerException {
		this.fileFilter = fileFilter;
	}

	/**
	 * @param fileHandler the fileHandler to set
	 */
	public void setFileHandler(IFileHandler fileHandler) throws NullPointerException {
		this.fileHandler = fileHandler;
	}
	
	
}
