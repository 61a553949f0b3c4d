/*
 * Per-file override of FtlFileHandler settings, chosen when its file filter accepts a file. Every
 * setting except the filter may stay null, and a null setting means the handler's own value is
 * used; handleFile applies only the first accepting overlay in its list.
 */
package de.dv.sbu.filehandler.ftl;

import de.dv.sbu.filefilter.IFileFilter;

import java.util.Locale;

public class Overlay {
    private IFileFilter fileFilter;
    private String layoutTemplate;
    private String encoding;
    private Locale locale;
    private ISourceParser sourceParser;
    private String forcedSuffix;

    public IFileFilter getFileFilter() {
        return fileFilter;
    }

    /**
     * The filter is required because handleFile calls acceptFile on it for each file until an
     * overlay accepts.
     */
    public void setFileFilter(IFileFilter fileFilter) throws NullPointerException {
        if (fileFilter == null)
            throw new NullPointerException();
        this.fileFilter = fileFilter;
    }

    public String getLayoutTemplate() {
        return layoutTemplate;
    }

    public void setLayoutTemplate(String layoutTemplate) {
        this.layoutTemplate = layoutTemplate;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public ISourceParser getSourceParser() {
        return sourceParser;
    }

    public void setSourceParser(ISourceParser sourceParser) {
        this.sourceParser = sourceParser;
    }

    public String getForcedSuffix() {
        return forcedSuffix;
    }

    public void setForcedSuffix(String forcedSuffix) {
        this.forcedSuffix = forcedSuffix;
    }
}
