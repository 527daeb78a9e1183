/*
 * Reads the workbook's relationships part. Worksheet relationships come back as a list. The
 * shared-strings and styles targets come back as the first matching Target, or null if there is
 * none.
 */
package com.briratra.pro.model.data.xlsx.internal.relationships;

import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WorkbookRelationships extends XlsxRelationships
{
	private static final String TYPE_WORKSHEET = 
		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";

	public WorkbookRelationships(String path, InputStream is) throws IOException, XlsxException
	{
		super(path, is);
	}
	public WorkbookRelationships(XlsxRelationships relationships) throws IOException, XlsxException
	{
		super(relationships);
	}
	/**
	 * Returns the entries in document order; the list is empty when there are none.
	 */
	public ArrayList<Relationship> getWorksheet()
	{
		return getRelationships(TYPE_WORKSHEET);
	}
	public String getStringRelativePath()
	{
		return getRelationshipValueByType(TYPE_SHARED_STRINGS);
	}
	public String getStylesRelativePath()
	{
		return getRelationshipValueByType(TYPE_STYLES);
	}
}
