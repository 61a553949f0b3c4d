/*
 * Reads and writes BuilderConfiguration as XML through Castor, using a mapping resource found on
 * the system class path. The overloads without a mapping argument delegate with that built-in
 * mapping and the system class loader. The extension overload scans a directory for .xml mapping
 * files and .jar files. It builds a URLClassLoader over the jars and loads the base mapping plus
 * every extension mapping into one Mapping. It then unmarshals with that loader, so classes named
 * in the XML may come from the jars. Checked exceptions are wrapped in RuntimeException, and
 * runtime exceptions pass through unchanged.
 */
package de.dv.sbu.builder;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * DAO service for BuilderConfiguration
 */
public class BuilderConfigurationDao {
	
	private static final Logger logger = Logger.getLogger(BuilderConfigurationDao.class);

	/**
	 * Stores the given configuration using the output writer
	 */
	public void storeBuilderConfiguration(BuilderConfiguration configuration, Writer writer) {
		// getSystemResource returns null when the resource is not on the system class path.
		URL mapping = ClassLoader.getSystemResource("sbu-castor-mapping-1.0.xml");
		storeBuilderConfiguration(configuration, mapping, writer);
	}
	
	/**
	 * Stores the given configuration using the output writer
	 */
	public void storeBuilderConfiguration(BuilderConfiguration configuration, URL mapping, Writer writer) {
		
		try {
			Mapping map = new Mapping();
			map.loadMapping(mapping);
	
			Marshaller marshaller = new Marshaller();
			marshaller.setMapping(map);
			// Suppressing namespaces keeps namespace declarations out of the written XML.
			marshaller.setSuppressNamespaces(true);
			marshaller.setWriter(writer);
	
			marshaller.marshal(configuration);
		} catch(RuntimeException re) {
			throw re;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Loads the configuration of a builder using the input reader
	 */
	public BuilderConfiguration loadBuilderConfiguration(Reader reader) {
		URL mapping = ClassLoader.getSystemResource("sbu-castor-mapping-1.0.xml");
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		return loadBuilderConfiguration(reader, mapping, cl);
	}
	
	
	/**
	 * Loads the configuration of a builder using the input reader
	 */
	public BuilderConfiguration loadBuilderConfiguration(Reader reader, URL mapping, ClassLoader classloader) {
		try {
			// The class loader lets classes named in the mapping be resolved through it.
			Mapping map = new Mapping(classloader);
			map.loadMapping(mapping);
	
			Unmarshaller unmarshaller = new Unmarshaller();
			unmarshaller.setClassLoader(classloader);
			unmarshaller.setMapping(map);
			// The document root is read as a BuilderConfiguration; the cast below relies on this.
			unmarshaller.setClass(BuilderConfiguration.class);
			
			BuilderConfiguration config = (BuilderConfiguration)unmarshaller.unmarshal(reader);
			
			return config;
		} catch(RuntimeException re) {
			throw re;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	
	/**
	 * Loads the configuration of a builder using the input reader.
	 * Also loads extensions (jar and mapping files) from the given extension directory.
	 */
	public BuilderConfiguration loadBuilderConfiguration(Reader reader, File extensionDirectory) {
		try {
			
			List<URL> jars = new LinkedList<URL>();
			List<URL> mappings = new LinkedList<URL>();

			File []extensionFiles = extensionDirectory.listFiles();
			
			for(File f : extensionFiles) {
				if(f.isFile()==false) {
					continue;
				}

				String name = f.getName();
				int idx = name.lastIndexOf('.');
				
				// Skips names with no dot or ending in a dot, e.g. "README" or "lib.". Suffix
				// checks ignore case, so "A.JAR" counts as a jar.
				if(idx<0 || idx==name.length()-1) {
					continue;
				}
				
				String suffix = name.substring(idx+1);
				if("xml".equalsIgnoreCase(suffix)) {
					logger.info("adding mapping file: "+f);
					mappings.add(f.toURL());
				}
				else if("jar".equalsIgnoreCase(suffix)) {
					logger.info("adding jar file: "+f);
					jars.add(f.toURL());
				}
			}
			

			// Passing a presized array lets toArray fill and return that same array.
			URL[] urls = new URL[jars.size()];
			urls = jars.toArray(urls);

			// With the system loader as parent, standard delegation looks up built-in classes
			// there before searching the jars.
			URLClassLoader cl = new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
			
			Mapping map = new Mapping(cl);
			// The base mapping is loaded first. Extension mappings follow in listFiles order,
			// which is not sorted.
			map.loadMapping(ClassLoader.getSystemResource("sbu-castor-mapping-1.0.xml"));

			for(URL mapping : mappings) {
				map.loadMapping(mapping);
			}
			

			Unmarshaller unmarshaller = new Unmarshaller();
			unmarshaller.setClassLoader(cl);
			unmarshaller.setMapping(map);
			unmarshaller.setClass(BuilderConfiguration.class);
			
			BuilderConfiguration config =  (BuilderConfiguration)unmarshaller.unmarshal(reader);
			
			return config;
		} catch(RuntimeException re) {
			throw re;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}
