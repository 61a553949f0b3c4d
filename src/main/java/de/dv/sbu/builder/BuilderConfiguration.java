package de.dv.sbu.builder;

import de.dv.sbu.CommandLineStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of a builder
 */
public class BuilderConfiguration {
	
	/** Source root directory */
	private File sourceRoot=new File(CommandLineStarter.SOURCE_DIRECTORY);
	
	/** Target root directory */
	private File targetRoot=new File(CommandLineStarter.TARGET_DIRECTORY);
	
	/** The resource directory */
	private File resourceRoot=new File(CommandLineStarter.RESOURCE_DIRECTORY);

	/** The list of builder instructions */
	private List<BuilderInstruction> instructions=new ArrayList<BuilderInstruction>();
	
	/**
	 * Creates a new, empty builder configuration.
	 */
	public BuilderConfiguration() {
		super();
		
		// Defaults are paths relative to the working directory. The command line starter replaces
		// them with directories beside the configuration file.
		this.sourceRoot=new File(CommandLineStarter.SOURCE_DIRECTORY);
		this.resourceRoot=new File(CommandLineStarter.RESOURCE_DIRECTORY);
		this.targetRoot=new File(CommandLineStarter.TARGET_DIRECTORY);
	}


	/**
	 * @return the sourceRoot
	 */
	public File getSourceRoot() {
		return sourceRoot;
	}


	/**
	 * @param sourceRoot the sourceRoot to set
	 */
	public void setSourceRoot(File sourceRoot) throws NullPointerException {
		// These setters reject null, so the builder uses the roots and the instruction list
		// without checks.
		if(sourceRoot==null) {
			throw new NullPointerException();
		}
		this.sourceRoot = sourceRoot;
	}


	/**
	 * @return the targetRoot
	 */
	public File getTargetRoot() {
		return targetRoot;
	}


	/**
	 * @param targetRoot the targetRoot to set
	 */
	public void setTargetRoot(File targetRoot) throws NullPointerException {
		if(targetRoot==null) {
			throw new NullPointerException();
		}
		this.targetRoot = targetRoot;
	}


	/**
	 * @return the resourceRoot
	 */
	public File getResourceRoot() {
		return resourceRoot;
	}


	/**
	 * @param resourceRoot the resourceRoot to set
	 */
	public void setResourceRoot(File resourceRoot) throws NullPointerException {
		if(resourceRoot==null) {
			throw new NullPointerException();
		}
		this.resourceRoot = resourceRoot;
	}


	/**
	 * @return the instructions
	 */
	public List<BuilderInstruction> getInstructions() {
		// The list itself is returned, not a copy. Changes made by a caller alter the instructions
		// and their order for the builder.
		return instructions;
	}


	/**
	 * @param instructions the instructions to set
	 */
	public void setInstructions(List<BuilderInstruction> instructions) throws NullPointerException {
		if(instructions==null) {
			throw new NullPointerException();
		}
		// The given list is stored as is, and later changes to it take effect here.
		this.instructions = instructions;
	}
	
	
	
}
