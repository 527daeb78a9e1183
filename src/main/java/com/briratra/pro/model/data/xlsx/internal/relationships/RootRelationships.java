/*
 * Reads the package-level relationships part and builds workbook paths from it. The target of the
 * office-document relationship is the workbook path. The path of the workbook's own relationships
 * part, and the paths of parts that are relative to the workbook, are both built from that target.
 * getDocumentPath throws XlsxException when no office-document relationship exists, so every path
 * derived from it fails the same way.
 */
package com.briratra.pro.model.data.xlsx.internal.relationships;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.XlsxUtil;

import java.io.IOException;
import java.io.InputStream;

public class RootRelationships extends XlsxRelationships
{
	private static final String TYPE_OFFICE_DOCUMENT = 
		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
	private static final String TYPE_EXTENDED_PROPERTIES = 
		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties";
	private static final String TYPE_CORE_PROPERTIES = 
		"http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";

	public RootRelationships(String path, InputStream is) throws IOException, XlsxException
	{
		super(path, is);
	}
	public RootRelationships(XlsxRelationships relationships) throws IOException, XlsxException
	{
		super(relationships);
	}
	public String getCorePropertiesFullPath() throws IOException, XlsxException
	{
		// The core-properties target is relative to the package root, like the main document's.
		return getRelationshipValueByType(TYPE_CORE_PROPERTIES);
	}
	public String getWorkbookRelationshipsFullPath() throws IOException, XlsxException
	{
		return getRelationshipFullPath(getDocumentPath());
	}
	private String getRelationshipFullPath(String path) throws IOException, XlsxException
	{
		// Joins the parent folder, "_rels/", the file name and ".rels". If the parent of
		// xl/workbook.xml comes back as xl, the result is xl/_rels/workbook.xml.rels.
		return XlsxUtil.getParentPath(path) + "/_rels/" + XlsxUtil.getFileName(path) + ".rels"; 
	}
	public String getDocumentPathByRelativePath(String relativePath) throws IOException, XlsxException
	{
		String documentPath = getDocumentPath();
		// relativePath is appended as it is, with no resolution of "../" segments.
		return XlsxUtil.getParentPath(documentPath) + "/" + relativePath;
	}
	public String getDocumentPath() throws XlsxException, IOException
	{
		String path = getOfficeDocument();
		if (path == null) throw new XlsxException("Bad workbook rel.");
		return path;
	}
	/**
	 * Returns null when there is no office-document relationship, whereas getDocumentPath throws
	 * in that case.
	 */
	public String getOfficeDocument()
	{
		return getRelationshipValueByType(TYPE_OFFICE_DOCUMENT);
	}

}
