/*
 * Copies a source file byte for byte to the same relative path under the target root taken from
 * the builder configuration, so init must run before handleFile. Data moves through a buffer of
 * configurable size, one mebibyte by default.
 */
package de.dv.sbu.filehandler.binary;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.builder.BuilderConfiguration;
import de.dv.sbu.filehandler.IFileHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BinaryFileHandler implements IFileHandler {

	private int bufferSize;
	private File targetRoot;

	public BinaryFileHandler() {
		bufferSize = 1024 * 1024;
	}
	
	public int getBufferSize() {
		return bufferSize;
	}
	
	public void setBufferSize(int bufferSize) throws IllegalArgumentException {
		if (bufferSize < 1) {
			throw new IllegalArgumentException("buffer size must be > 1");
		} else {
			this.bufferSize = bufferSize;
		}
	}

	public void init(BuilderConfiguration builderConfiguration) {
		this.targetRoot = builderConfiguration.getTargetRoot();
	}
	
	public void handleFile(SourceFileInformation sourceFileInfo) throws Exception {
		byte buffer[] = new byte[bufferSize];

		BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceFileInfo.getFile()));
		// No directories are created here, so the parent of the target path must already exist.
		File outFile = new File(targetRoot, sourceFileInfo.getRelativePath());
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));

		int count = in.read(buffer);
		// read returns -1 only at end of stream; a zero count simply writes nothing.
		while (count >= 0) {
			out.write(buffer, 0, count);
			count = in.read(buffer);
		}
		out.flush();
		out.close();
		in.close();
	}

}
