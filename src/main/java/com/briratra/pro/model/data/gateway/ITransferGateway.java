/*
 * Declares adding and editing transfers between two named accounts, with the sum as unparsed text.
 * addTransfer returns nothing, and editTransfer picks its record by the old record number.
 */
package com.briratra.pro.model.data.gateway;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalFieldValue;

import java.util.Calendar;
import java.util.List;

public interface ITransferGateway {

    void addTransfer(Calendar date, String sum, String accountFrom, String accountTo,
                     String description, List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException;

    void editTransfer(int oldRecordNum, Calendar date, String sum, String accountFrom, String accountTo,
                      String description, List<AdditionalFieldValue> additionalFieldValues) throws GaldatiaException;
}
