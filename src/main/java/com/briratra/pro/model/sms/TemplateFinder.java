/*
 * Picks the template for an SMS body. It keeps the templates whose parsed sum is not -1, prefers
 * the first of those with a non-empty place value, and otherwise takes the first match. List order
 * decides ties, and null means no match.
 */
package com.briratra.pro.model.sms;

import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;

import java.util.ArrayList;
import java.util.List;

public class TemplateFinder {
	public DataSmsTemplate findCorrespondingTemplate(List<DataSmsTemplate> templates, 
			String recordBody) {
		List<DataSmsTemplate> list = new ArrayList<DataSmsTemplate>();
		for (DataSmsTemplate template : templates) {
			TemplateData td = template.getTemplateData(recordBody);
			// A parsed sum of -1 is treated as the body not fitting this template.
			if (td.getSum() != -1) {
				list.add(template);
			}
		}
		return getMostCorrespondingTemplate(list);
	}
	
	private DataSmsTemplate getMostCorrespondingTemplate(List<DataSmsTemplate> list) {
		if (list.size() == 0) {
			return null;
		}
		List<DataSmsTemplate> fixedPlaceList = new ArrayList<DataSmsTemplate>();
		List<DataSmsTemplate> remaining = new ArrayList<DataSmsTemplate>();
		for (DataSmsTemplate template : list) {
			String place = template.getPlaceValue();
			if (place != null && !place.equals("")) {
				fixedPlaceList.add(template);
			} else {
				remaining .add(template);
			}
		}
		//first search among fixed place
		if (fixedPlaceList.size() > 0) {
			return fixedPlaceList.get(0);
		} else if (remaining.size() > 0) {
			return remaining.get(0);
		}
		return null;
	}
}
