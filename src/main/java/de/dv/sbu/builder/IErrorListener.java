package de.dv.sbu.builder;

import java.io.File;

/**
 * Interface of a listener for errors during generating the outcome
 */
public interface IErrorListener {

	/**
	 * Listener method; called if an error occurred handling the given file
	 */
	public void onError(File file, Exception ex);
}
