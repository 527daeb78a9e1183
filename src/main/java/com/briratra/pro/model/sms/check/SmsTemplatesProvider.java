/*
 * Holds the template list read once from the data file and answers two queries on it: which
 * template matches an SMS body, and which templates belong to a sender. Both queries search the
 * same list.
 */
package com.briratra.pro.model.sms.check;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.sms.Sms;
import com.briratra.pro.model.sms.TemplateFinder;

import java.util.ArrayList;
import java.util.List;

public class SmsTemplatesProvider {
    /**
     * Obtained once in the constructor; later changes made through the data file are seen only if
     * getTemplates hands back a shared list.
     */
    List<DataSmsTemplate> templates;

    public SmsTemplatesProvider(DataFile dataFile) throws GaldatiaException {
        templates = dataFile.getTemplates();
    }

    public DataSmsTemplate findTemplate(Sms sms) {
        return findTemplate(sms.getBody());
    }

    public DataSmsTemplate findTemplate(String smsBody) {
        // Matching is left to TemplateFinder, built afresh for each call; a null result means no
        // template matched.
        TemplateFinder templateFinder = new TemplateFinder();
        return templateFinder.findCorrespondingTemplate(templates, smsBody);
    }

    /**
     * Compares senders case-insensitively and returns an empty list when none match.
     */
    public List<DataSmsTemplate> getTemplatesBySender(String sender) {
        List<DataSmsTemplate> result = new ArrayList<>();
        for (DataSmsTemplate template : templates) {
            if (template.getSender().equalsIgnoreCase(sender))
                result.add(template);
        }
        return result;
    }
}
