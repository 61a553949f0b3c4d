package de.dv.sbu.filehandler;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.builder.BuilderConfiguration;

/**
 * Handlers get the builder configuration through init. BinaryFileHandler reads its target root
 * there, before handleFile runs.
 */
public interface IFileHandler {
	
	/**
	 * Initialize file handler.
	 * @param builderConfiguration
	 */
	public void init(BuilderConfiguration builderConfiguration);
	
	/**
	 * Handle source file, usually copy or parse.
	 * 
	 * @param sourceFileInfo
	 * @throws Exception
	 */
	public void handleFile(SourceFileInformation sourceFileInfo) throws Exception;

}
