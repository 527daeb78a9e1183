/*
 * Base of every workbook part. It holds the part's zip path, fixed at construction, and requires
 * each subclass to write its own content into a given stream when the package is saved.
 */
package com.briratra.pro.model.data.xlsx.internal;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of the workbook package, known by its full path inside the zip, for example
 * "xl/workbook.xml". Subclasses write the part back with save.
 */
public abstract class XlsxElement {
    private final String path;

    public XlsxElement(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public abstract void save(OutputStream os) throws IOException, XlsxException;
}
