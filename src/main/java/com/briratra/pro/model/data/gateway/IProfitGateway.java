/*
 * Declares adding and editing profits, with the sum passed as unparsed text plus a list of
 * additional field values. addProfit returns an int, and editProfit picks its record by an int
 * profit id.
 */
package com.briratra.pro.model.data.gateway;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;

import java.util.Calendar;
import java.util.List;

public interface IProfitGateway {
    int addProfit(Calendar date, String sum, CategoryBase category, String description, String account,
                  List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException;

    void editProfit(int profitId, Calendar date, String sum, CategoryBase category, String description,
                    String account, List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException;

}
