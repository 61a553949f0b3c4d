/*
 * Reads a configuration file path and an optional character encoding (default UTF-8) from the
 * arguments, loads a BuilderConfiguration from that file, and runs a Builder over it. The source,
 * resource and target roots are always reset to fixed subdirectories beside the configuration
 * file. If an extensions directory sits beside the file, loading goes through the DAO overload
 * that also reads extension jars and mappings. An ErrorInformer records whether any file failed,
 * and the process then exits with status 1.
 */
package de.dv.sbu;

import de.dv.sbu.builder.Builder;
import de.dv.sbu.builder.BuilderConfiguration;
import de.dv.sbu.builder.BuilderConfigurationDao;
import de.dv.sbu.builder.IErrorListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Starter for command line operations
 */
public class CommandLineStarter {
	
	private static final Logger logger = Logger.getLogger(CommandLineStarter.class);

	public static final String EXTENSION_DIRECTORY="extensions";
	public static final String SOURCE_DIRECTORY="src";
	public static final String RESOURCE_DIRECTORY="resource";
	public static final String TARGET_DIRECTORY="out";
	
	public static void main(String[] args) {
		System.out.println("\n\nStatic Site Builder version 1.0 by Alex Sample\n");

		if(args.length==0) {
			System.out.println("call it with arguments: <configuration file> [<encoding>]");
			// A missing argument only prints usage and ends with status 0.
			System.exit(0);
		}

		File configurationFile = new File(args[0]);
		
		logger.info("using configuration file "+configurationFile);

		// get encoding
		String encoding = "UTF-8";
		if(args.length>1) {
			encoding = args[1];
		}
		logger.info("using encoding: "+encoding);


		// A bare name such as "site.xml" gives a null parent; File(null, child) then resolves
		// "extensions", "src", "resource" and "out" against the working directory.
		File parentDir = configurationFile.getParentFile();
		
		File extensionDir = new File(parentDir,EXTENSION_DIRECTORY);
		if(extensionDir.exists()==false || extensionDir.isDirectory()==false ) {
			extensionDir = null;
		}
		else {
			logger.info("found extensions directory");
		}
		
		BuilderConfiguration configuration;
		try {
			// An unknown encoding name raises UnsupportedEncodingException, which is an
			// IOException and so is wrapped below.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(configurationFile), encoding));
			BuilderConfigurationDao dao = new BuilderConfigurationDao();
			if(extensionDir!=null )
				configuration = dao.loadBuilderConfiguration(reader,extensionDir);
			else
				configuration = dao.loadBuilderConfiguration(reader);
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Set after loading, so these override any roots the loaded configuration carried.
		configuration.setSourceRoot(new File(parentDir, SOURCE_DIRECTORY));
		configuration.setResourceRoot(new File(parentDir, RESOURCE_DIRECTORY));
		configuration.setTargetRoot(new File(parentDir, TARGET_DIRECTORY));

		Builder builder = new Builder(configuration);

		ErrorInformer ei = new ErrorInformer();
		builder.setErrorListener(ei);
		
		builder.start();
		
		// start runs the whole walk before returning, so the flag is final here.
		if(ei.errorRegistered==true) {
			System.out.println("\n\nThere have been errors.");
			System.exit(1);
		}
		else {
			logger.info("done.");
		}
	}
	
	
	/**
	 * Records only that some error occurred, not which file or exception.
	 */
	private static class ErrorInformer implements IErrorListener {
		
		private boolean errorRegistered=false;
		
		public void onError(File file, Exception e) {
			this.errorRegistered=true;
		}
	}
}
