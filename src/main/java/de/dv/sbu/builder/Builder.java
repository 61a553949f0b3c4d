/*
 * Walks the source directory tree depth-first and hands each regular file to the first
 * BuilderInstruction whose filter accepts it. start first calls init on every instruction's
 * handler with the configuration, then recurses from the path "/". Paths travel as strings
 * relative to the source root, each starting with "/", and are appended to the root's string form
 * to build both source directories and target files. An exception while handling one file is
 * logged and passed to the optional error listener, and the walk goes on with the next file.
 */
package de.dv.sbu.builder;

import de.dv.sbu.SourceFileInformation;

import java.io.File;

import org.apache.log4j.Logger;

public class Builder {

	private static final Logger logger = Logger.getLogger(Builder.class);
	
	private BuilderConfiguration configuration;
	

	/** Optional error listener for exception handling */
	private IErrorListener errorListener;
	
	
	public Builder(BuilderConfiguration configuration) {
		super();
		this.configuration=configuration;
	}

	/** @return the error listener */
	public IErrorListener getErrorListener() {
		return errorListener;
	}

	/** @param errorListener the errorListener to set */
	public void setErrorListener(IErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * Synchronized, so overlapping calls on one builder run one after another. It returns true in
	 * every case.
	 */
	public synchronized boolean start() {
		for(BuilderInstruction instr : this.configuration.getInstructions()) {
			instr.getFileHandler().init(this.configuration);
		}
		proceedDirectory(configuration.getSourceRoot(), configuration.getTargetRoot(), "/");
		
		return true;
	}
	


	private void proceedDirectory(File sourceRoot, File targetRoot, String currentPath) {
	
		// Plain string concatenation: root "site/src" and path "/blog" give "site/src/blog"; the
		// starting "/" gives "site/src/".
		File dir = new File(sourceRoot+currentPath);
		
		if(logger.isDebugEnabled()) {
			logger.debug("dir "+dir);
		}
		
		
		if(dir.exists()==false || dir.isDirectory()==false) {
			logger.warn("no valid directory: "+dir);
			return;
		}

		File f[];
		
		// handle this directory
		f = dir.listFiles(FileFilter.getInstance());
		// Files of a directory are handled before any of its subdirectories are entered.
		for(File fi : f) {
			try {
				proceedFile(currentPath,fi);
			}
			catch(Exception ex) {
				logger.error("exception", ex);
				if(this.errorListener!=null)
					errorListener.onError(fi, ex);
			}
		}
		
		
		// traverse sub directories
		f = dir.listFiles(DirFilter.getInstance());

		for(File fi : f) {
			
			// Builds the child path, e.g. "/" plus "blog" gives "/blog", and "/blog" plus "posts"
			// gives "/blog/posts".
			StringBuilder sb = new StringBuilder(currentPath);
			if(currentPath.endsWith("/")==false) {
				sb.append("/");
			}
			sb.append(fi.getName());
			
			proceedDirectory(sourceRoot,targetRoot,sb.toString());
		}

	}
	
	
	
	private void proceedFile(String currentPath, File source) throws Exception {
		
		if(logger.isDebugEnabled()) {
			logger.debug("checking "+source);
		}
		
		if(source.exists()==false || source.isFile()==false) {
			logger.warn("no valid file:"+source);
		}
		
		StringBuilder sb = new StringBuilder(currentPath);
		if(currentPath.endsWith("/")==false) {
			sb.append("/");
		}
		sb.append(source.getName());
		
		SourceFileInformation sourceInfo = new SourceFileInformation(source, sb.toString());

		for(BuilderInstruction instr : this.configuration.getInstructions()) {
			if(instr.getFileFilter().acceptFile(sourceInfo)==false ) {
				continue;
			}
			
			logger.info("proceeding file "+sourceInfo.getFile());
			
			// Mirrors the relative path under the target root: "out" plus "/blog/a.html" gives
			// "out/blog/a.html".
			File targetFile = new File(configuration.getTargetRoot()+sourceInfo.getRelativePath());
			
			if(logger.isDebugEnabled()) {
				logger.debug("preparing "+targetFile);
			}
			
			File targetDir = targetFile.getParentFile();
			
			// The result of mkdirs is not used; the directory is checked afterwards instead.
			targetDir.mkdirs();
			if(targetDir.exists()==false || targetDir.isDirectory()==false) {
				logger.warn("could not create/verify directory "+targetFile);
			}
			
			// Only the source information is passed on, not the target file computed above.
			instr.getFileHandler().handleFile(sourceInfo);
			
			// At most one instruction handles each file. A file that no filter accepts is skipped
			// without output.
			break;
		}
		
		
		
	}

	/**
	 * Stateless, so one shared instance serves every listing. It is chosen over java.io.FileFilter
	 * by the nested name.
	 */
	private static class FileFilter implements java.io.FileFilter {
		
		private static FileFilter instance = new FileFilter();
		
		public static FileFilter getInstance() {
			return instance;
		}
		
		@Override
		public boolean accept(File file) {
			return file.isFile() && file.exists();
		}
	}
	
	
	private static class DirFilter implements java.io.FileFilter {
		
		private static DirFilter instance = new DirFilter();
		
		public static DirFilter getInstance() {
			return instance;
		}
		
		@Override
		public boolean accept(File file) {
			return file.isDirectory() && file.exists();
		}
	}
}
