/*
 * Represents one sheet row as a record with its row index, date, description, account and sum. The
 * sum is kept as a normalized string and is also parsed once into a double. Subclasses create
 * instances through RecordSheet.getRecord, which fills every field from the row's cells.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording;

import com.briratra.pro.model.utils.NumberCorrector;

import java.io.Serializable;
import java.util.Calendar;

public abstract class Record implements Serializable {

    private String sum;

    private int recordIndex;

    private Calendar date;

    private String description;

    protected String account;

    /**
     * Parsed once in the constructor from the normalized sum string, and returned as is by
     * getSumValue.
     */
    private double sumValue;

    public Record(int index, Calendar date, String sum, String account, String description) {

        recordIndex = index;
        this.date = date;
        // setSum has to run before getValue below, because getValue parses the sum field that
        // setSum fills.
        setSum(sum);
        this.description = description;
        this.account = account;
        sumValue = getValue();
    }

    public Calendar getDate() {

        return date;
    }

    public void setDate(Calendar date) {

        this.date = date;
    }

    public String getSum() {

        return sum;
    }

    public String getCorrectedSum() {

        return NumberCorrector.correctString(sum);
    }

    public double getSumValue() {

        return sumValue;
    }

    private double getValue() {

        return NumberCorrector.getDouble(sum);
    }

    public void setSum(String sum) {

        // sum must not be null. An empty string is stored as "0" so that parsing it gives zero.
        if (sum.equals("")) {
            this.sum = "0";
        } else {
            this.sum = NumberCorrector.correctDecimalSeparator(sum);
        }
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public int getRecordIndex() {

        return recordIndex;
    }

    public void setRecordIndex(int recordIndex) {

        this.recordIndex = recordIndex;
    }

    public String getAccount() {

        return account;
    }

    public void setAccount(String account) {

        this.account = account;
    }
}
