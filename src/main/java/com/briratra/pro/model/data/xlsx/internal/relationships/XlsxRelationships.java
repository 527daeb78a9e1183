/*
 * Queries and edits a relationships XML part through the DOM document inherited from XlsxItem.
 * Queries look only at the "Relationship" elements under the first "Relationships" element and
 * match each entry's Type attribute exactly. getNewRID returns a bare number without the "rId"
 * prefix. addSheetIfNeed takes such a number and adds the prefix back, so the two can be chained
 * to append a worksheet entry with an unused Id.
 */
package com.briratra.pro.model.data.xlsx.internal.relationships;

import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.internal.XlsxItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XlsxRelationships extends XlsxItem
{
	/**
	 * A detached copy of one element's Id, Type and Target attributes; changing it does not alter
	 * the document.
	 */
	public static class Relationship
	{
		private String mId;
		private String mType;
		private String mTarget;
		public String getId()
		{
			return mId;
		}
		public void setId(String id)
		{
			mId = id;
		}
		public String getType()
		{
			return mType;
		}
		public void setType(String type)
		{
			mType = type;
		}
		public String getTarget()
		{
			return mTarget;
		}
		public void setTarget(String target)
		{
			mTarget = target;
		}
	}
	
	public static final String XMLNS = "http://schemas.openxmlformats.org/package/2006/relationships";

	private static final String TYPE_THEME = 
		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme";
	private static final String TYPE_PRINTER_SETTINGS = 
		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/printerSettings";
	protected static final String TYPE_SHARED_STRINGS = 
		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings";
	protected static final String TYPE_STYLES = 
		"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";

	public XlsxRelationships(String path, InputStream is) throws IOException, XlsxException
	{
		super(path, is);
	}
	public XlsxRelationships(XlsxRelationships toCopy)
	{
		super(toCopy);
	}
	public String getRelationshipValueByType(String name)
	{
		ArrayList<Relationship> relationships = getRelationships(name);
		// Only the first matching entry counts; with no match this returns null.
		return relationships.size() < 1 ? null : relationships.get(0).getTarget();
	}
	protected ArrayList<Relationship> getRelationships(String type)
	{
		ArrayList<Relationship> result = new ArrayList<XlsxRelationships.Relationship>();
		// If there is no Relationships element, the result is an empty list rather than an error.
		NodeList rootList = document.getElementsByTagName("Relationships");
		if(rootList.getLength() > 0){
			NodeList list = ((Element) rootList.item(0)).getElementsByTagName("Relationship");
			for(int i = 0; i < list.getLength(); i++)
			{
				Element child = (Element) list.item(i);
				// compareTo == 0 is exact, case-sensitive equality. DOM getAttribute returns ""
				// for a missing attribute, so entries without a Type never match a non-empty type.
				if(child.getAttribute("Type").compareTo(type) == 0)
				{
					Relationship relationship = new Relationship();
					relationship.setId(child.getAttribute("Id"));
					relationship.setType(child.getAttribute("Type"));
					relationship.setTarget(child.getAttribute("Target"));
					result.add(relationship);
				}
			}
		}
		return result;
	}
	/**
	 * Appends a worksheet entry whenever a Relationships root exists, without checking for an
	 * existing Id or Target. For example, sheetNum "3" and newrId "7" give Id "rId7" and Target
	 * "worksheets/sheet3.xml". With no root, nothing is added.
	 */
	public void addSheetIfNeed(String sheetNum,String newrId) {
		NodeList rootList = document.getElementsByTagName("Relationships");

		if(rootList.getLength() > 0) {
			Element root = (Element) rootList.item(0);
			Element newItem = document.createElement("Relationship");
			newItem.setAttribute("Id", "rId"+newrId);
			newItem.setAttribute("Type", "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet");
			newItem.setAttribute("Target", "worksheets/sheet"+sheetNum+".xml");
			root.appendChild(newItem);
		}
	}
	public String getNewRID() throws XlsxException {
		ArrayList<String> usedIds= new ArrayList<String>();
		NodeList rootList = document.getElementsByTagName("Relationships");
		int i = 1;
		if(rootList.getLength() > 0) {
			NodeList list = ((Element) rootList.item(0)).getElementsByTagName("Relationship");
			for(i = 0; i < list.getLength(); i++) {
				Element child = (Element) list.item(i);
				// Every "rId" substring is removed. Ids not in the form rIdN stay non-numeric,
				// never equal any candidate, and so block nothing.
				usedIds.add(child.getAttribute("Id").replace("rId", ""));
			}
		}
		// Find the smallest positive number not yet used as an rId
		i = 1;
		Boolean isFree;
		// Each pass rescans the whole list. With used ids {1, 2, 4}, candidates 1 and 2 are taken
		// and 3 is free, so "3" is returned.
		do {
			isFree = true;
			for (String usedId : usedIds) {
				if (usedId.equals(Integer.toString(i))) {
					isFree = false;
				}
			}
			if (!isFree) i++;
		} while (false == isFree);
		return Integer.toString(i);
	}
}
