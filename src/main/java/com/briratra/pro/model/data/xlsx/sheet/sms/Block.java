package com.briratra.pro.model.data.xlsx.sheet.sms;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.sms.TemplateHelper;
import com.briratra.pro.view.sms.template.SmsPartType;

public class Block {
    public static final String TagFixBegin = "<-- fix begin -->";
    public static final String TagFixEnd = "<-- fix end -->";
    public static final String TagSum = "<-- sum -->";
    public static final String TagPlaceBegin = "<-- place begin -->";
    public static final String TagPlaceEnd = "<-- place end -->";
    public static final String TagPlace = "<-- place -->";
    public static final String TagBalance = "<-- balance -->";

    private int start;
    private int end;
    private SmsPartType type;

    public Block(int start, int end, SmsPartType type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public SmsPartType getType() {
        return type;
    }

    /**
     * Fix blocks keep the SMS text between start and end inside fix tags. Sum and Balance become
     * bare tags. Any other type gives null.
     */
    public String getStringRepresentation(String smsBody, CategoryBase selectedCategory, FlowType flowType) {
        return type == SmsPartType.Fix ? TagFixBegin + smsBody.substring(start, end) + TagFixEnd :
                type == SmsPartType.Sum ? TagSum :
                        type == SmsPartType.Place ? getStringRepresentationForPlace(smsBody, selectedCategory, flowType) :
                                type == SmsPartType.Balance ? TagBalance : null;
    }

    /**
     * Where the place is read from each message only a bare tag is written. Otherwise the selected
     * text is kept between place tags.
     */
    private String getStringRepresentationForPlace(String smsBody, CategoryBase selectedCategory, FlowType flowType) {
        return isPlaceReadFromMessage(flowType, selectedCategory) ? TagPlace : TagPlaceBegin + smsBody.substring(start, end) + TagPlaceEnd;
    }

    /**
     * Non-transfer templates with no category or the SMS category take the place from each
     * message. Both the writing here and the reading in DataSmsTemplate follow this rule.
     */
    static boolean isPlaceReadFromMessage(FlowType flowType, CategoryBase category) {
        return flowType != FlowType.Transfer && (category == null || TemplateHelper.isSmsCategory(category));
    }
}
