package de.dv.sbu;

import java.io.File;

/**
 * Information about a file in the source
 */
public class SourceFileInformation {
	
	
	/** The represented file */
	private File file;
	/** The relative path of the represented file (inside the source root) */
	private String relativePath;
	/** The name of the represented file */
	private String name;
	/** The suffix of the represented file */
	private String suffix;
	
	
	/**
	 * Splits the name at the last dot. For example, "page.en.html" gives name "page.en" and suffix
	 * "html". ".htaccess" gives name "" and suffix "htaccess", and "notes." gives suffix "". A
	 * name without a dot gives suffix null. With a null file only the path is kept.
	 */
	public SourceFileInformation(File file, String relativePath) {
		this.file=file;
		this.relativePath=relativePath;
		if(file==null) {
			return;
		}
		int dotIndex=file.getName().lastIndexOf('.');
		if(dotIndex<0) {
			this.name=file.getName();
			this.suffix=null;
		}
		else {
			this.name=dotIndex>0?file.getName().substring(0,dotIndex):"";
			this.suffix=dotIndex<file.getName().length()-1?file.getName().substring(dotIndex+1):"";
		}
	}
	

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}
	
	
	/**
	 * @return the relativePath
	 */
	public String getRelativePath() {
		return relativePath;
	}

	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	
	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}
}
