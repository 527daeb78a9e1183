/*
 * Serializable snapshot of one SMS-derived transaction, sent to SyncService as an intent extra. It
 * copies flow type, accounts and category from the template, and sum, place and balance from the
 * template data. Fields are set once in the constructor and only read afterwards.
 */
package com.briratra.pro.model.cloud.service;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;

import java.io.Serializable;

public class SmsData implements Serializable{
    private FlowType type;
    private String account;
    private String dstAccount;
    private CategoryBase category;
    /**
     * Boxed Double, so sum and balance can be null and callers must check before unboxing.
     */
    private Double sum;
    private String place;
    private Double balance;

    /**
     * Serialization succeeds only if the FlowType and CategoryBase objects held here are
     * themselves serializable at runtime.
     */
    public SmsData(DataSmsTemplate template, TemplateData templateData){
        this.type    = template.getType();
        this.account = template.getAccount();
        this.dstAccount = template.getDstAccount();
        this.category   = template.getCategory();
        this.sum        = templateData.getSum();
        this.place      = templateData.getPlace();
        this.balance    = templateData.getBalance();
    }

    public FlowType getType() {
        return type;
    }

    public String getAccount() {
        return account;
    }

    public String getDstAccount() {
        return dstAccount;
    }

    public CategoryBase getCategory() {
        return category;
    }

    public Double getSum() {
        return sum;
    }

    public String getPlace() {
        return place;
    }

    public Double getBalance() {
        return balance;
    }
}
