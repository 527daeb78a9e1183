/*
 * Holds what getTemplateData extracted from one message: sum and balance, each -1 when not found,
 * and place, null when not found.
 */
package com.briratra.pro.model.data.xlsx.sheet.sms;

public class TemplateData {
    private double sum;
    private double balance;
    private String place;

    public TemplateData(double sum, double balance, String place) {
        this.sum = sum;
        this.balance = balance;
        this.place = place;
    }

    public double getSum() {
        return sum;
    }

    public String getPlace() {
        return place;
    }

    public double getBalance() {
        return balance;
    }
}
