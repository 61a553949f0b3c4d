/*
 * Renders each source file through a FreeMarker layout template into the target tree. init stores
 * the builder configuration and passes it to every registered data provider; handleFile then hands
 * the current file to each provider, picks the first overlay whose filter accepts the file, and
 * lets that overlay's non-null settings replace the handler defaults. The source is parsed into a
 * content string and put into a root map with the file, the providers, the configuration and the
 * handler itself, and the template output is written under the target root, optionally with a new
 * suffix. init must run before handleFile, because the template directory and target root come
 * from the stored configuration.
 */
package de.dv.sbu.filehandler.ftl;

import de.dv.sbu.SourceFileInformation;
import de.dv.sbu.builder.BuilderConfiguration;
import de.dv.sbu.filehandler.IFileHandler;
import de.dv.sbu.filehandler.ftl.dataprovider.IDataProvider;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class FtlFileHandler implements IFileHandler {
	private static final Logger logger = Logger
			.getLogger(FtlFileHandler.class);

    /**
     * Keys under which values are placed in the template root map; templates reach the values by
     * these names.
     */
    public static final String CONFIGURATION_NAME = "configuration";
    public static final String DATAPROVIDERS_NAME = "dataprovider";
    public static final String CONTENT_NAME = "content";
    public static final String FILE_NAME = "file";
    public static final String HANDLER_NAME = "handlerinstance";

    private BuilderConfiguration configuration;

	/**
	 * Defaults that apply whenever no overlay matches, or the matching overlay leaves the setting
	 * null.
	 */
	private String layoutTemplate = "layout.ftl";
	private String encoding = "UTF8";
    private Locale locale = Locale.ENGLISH;
	private ISourceParser sourceParser = new DefaultSourceParser();
	/**
	 * The whole map is exposed to templates under DATAPROVIDERS_NAME, so its keys are the names
	 * templates use for the providers.
	 */
	private Map<String, IDataProvider> dataProviders = new HashMap<String, IDataProvider>();
	/**
	 * Null keeps the source file's own relative path unchanged.
	 */
	private String forcedSuffix;
    /**
     * Order matters, because only the first overlay whose filter accepts a file is applied.
     */
    private List<Overlay> overlays = new ArrayList<Overlay>();

	/**
	 * The templates name of the layout to process.
	 *
	 * @return layout template name
	 */
	public String getLayoutTemplate() {
		return layoutTemplate;
	}

	public void setLayoutTemplate(final String layoutTemplate) throws NullPointerException {
		if (layoutTemplate == null) {
			throw new NullPointerException();
		}
		this.layoutTemplate = layoutTemplate;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(final String encoding) throws NullPointerException {
		if (encoding == null) {
			throw new NullPointerException();
		}
		this.encoding = encoding;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(final Locale locale) throws NullPointerException {
		if (locale == null) {
			throw new NullPointerException();
		}
		this.locale = locale;
	}

	public String getForcedSuffix() {
		return forcedSuffix;
	}

	public void setForcedSuffix(final String forcedSuffix) {
		this.forcedSuffix = forcedSuffix;
	}

	public Map<String, IDataProvider> getDataProviders() {
		return dataProviders;
	}

	public void setDataProviders(final Map<String, IDataProvider> dataProviders) throws NullPointerException {
		if (dataProviders == null) {
			throw new NullPointerException();
		}
		this.dataProviders = dataProviders;
	}

	public ISourceParser getSourceParser() {
		return sourceParser;
	}

	public void setSourceParser(final ISourceParser sourceParser) throws NullPointerException {
		if (sourceParser == null) {
			throw new NullPointerException();
		}
		this.sourceParser = sourceParser;
	}

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setOverlays(List<Overlay> overlays) {
        this.overlays = overlays;
    }

    /**
	 * @see IFileHandler#init(BuilderConfiguration)
	 */
	@Override
	public void init(final BuilderConfiguration builderConfiguration) {
        // Kept for handleFile, which reads the resource root and target root from it and exposes
        // it to templates.
        this.configuration = builderConfiguration;
		for (Map.Entry<String, IDataProvider> entry : getDataProviders().entrySet()) {
			entry.getValue().init(this.configuration);
		}
	}

	@Override
	public void handleFile(final SourceFileInformation fileInfo) throws Exception {
		// Each provider is pointed at the current file before rendering, so per-file state, such
		// as the navigation's active markers, reflects this file.
		for (Map.Entry<String, IDataProvider> entry : getDataProviders().entrySet()) {
			entry.getValue().init(fileInfo);
		}

        Overlay overlay = null;
        for (Overlay ov : overlays) {
            if (ov.getFileFilter().acceptFile(fileInfo)) {
                overlay = ov;
                break;
            }
        }

        // Each setting falls back on its own; for example, an overlay that sets only a locale
        // still uses the handler's encoding, template, suffix and parser.
        String encoding = overlay == null || overlay.getEncoding() == null ? this.encoding : overlay.getEncoding();
        Locale locale = overlay == null || overlay.getLocale() == null ? this.locale : overlay.getLocale();
        String layoutTemplate = overlay == null || overlay.getLayoutTemplate() == null ? this.layoutTemplate : overlay.getLayoutTemplate();
        final String forcedSuffix = overlay == null || overlay.getForcedSuffix() == null ? this.forcedSuffix : overlay.getForcedSuffix();
        final ISourceParser sourceParser = overlay == null || overlay.getSourceParser() == null ? this.sourceParser : overlay.getSourceParser();

		// A new FreeMarker configuration is built for each file so the effective encoding and
		// locale apply; BeansWrapper lets templates call Java getters and methods such as
		// Navigation.href.
		final Configuration ftlConfiguration = new Configuration();
		ftlConfiguration.setObjectWrapper(new BeansWrapper());
		ftlConfiguration.setDirectoryForTemplateLoading(configuration.getResourceRoot());
		ftlConfiguration.setDefaultEncoding(encoding);
		ftlConfiguration.setLocale(locale);

        final Template template = ftlConfiguration.getTemplate(layoutTemplate, locale, encoding);
		final Reader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileInfo.getFile()), encoding));

		// The parser receives the map while it holds only the file and dataprovider entries;
		// content, configuration and handler are added after parsing.
		final Map<String, Object> rootMap = new HashMap<>();
		rootMap.put(FILE_NAME, fileInfo);
		rootMap.put(DATAPROVIDERS_NAME, dataProviders);
		try {
			rootMap.put(CONTENT_NAME, sourceParser.parse(reader, ftlConfiguration, rootMap));
		} finally {
			reader.close();
		}
		rootMap.put(CONFIGURATION_NAME, configuration);
		rootMap.put(HANDLER_NAME, this);

        // Example: "docs/index.txt" with forcedSuffix "html" becomes "docs/index.html", and
        // "README", which has no dot, becomes "README.html".
        String relPath = fileInfo.getRelativePath();
        if (forcedSuffix != null) {
            final int index = relPath.lastIndexOf('.');
            if (index < 0) {
                relPath = relPath + "." + forcedSuffix;
            } else {
                relPath = relPath.substring(0, index + 1) + forcedSuffix;
            }
        }

        // The output mirrors the source's relative path under the target root and is written in
        // the effective encoding.
        final File outFile = new File(configuration.getTargetRoot(), relPath);
		final Writer writer = new OutputStreamWriter(new FileOutputStream(outFile), encoding);

		// The writer is flushed after processing and closed in finally, so the file handle is
		// released even when the template fails.
		try {
			template.process(rootMap, writer);
			writer.flush();
		} finally {
			writer.close();
		}
	}
}
