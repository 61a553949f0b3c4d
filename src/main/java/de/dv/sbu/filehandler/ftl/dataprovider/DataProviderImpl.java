/*
 * Base provider that keeps the builder configuration and the current file for subclasses; each
 * init(fileInfo) call replaces the previous file.
 */
package de.dv.sbu.filehandler.ftl.dataprovider;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.builder.BuilderConfiguration;

public class DataProviderImpl implements IDataProvider {
	protected BuilderConfiguration builderConfiguration;
	protected SourceFileInformation sourceFileInformation;

	@Override
	public void init(final BuilderConfiguration builderConfiguration) {
		this.builderConfiguration = builderConfiguration;
	}

	@Override
	public void init(final SourceFileInformation fileInfo) {
		this.sourceFileInformation = fileInfo;
	}
}
