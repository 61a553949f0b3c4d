/*
 * Object exposed to templates, set up once per build and then once per file.
 */
package de.dv.sbu.filehandler.ftl.dataprovider;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.builder.BuilderConfiguration;

public interface IDataProvider {
	void init(BuilderConfiguration builderConfiguration);
	void init(SourceFileInformation fileInfo);
}
