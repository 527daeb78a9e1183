/*
 * Produces favorite debt operations from the debt sheet. All debts are read and narrowed to the
 * recent period, then grouped by account, description and subject. The headers that occur at least
 * twice are returned, ordered by descending frequency.
 */
package com.briratra.pro.model.data.favorite;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.sheet.recording.Record;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.RecordsFilter;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteDebtsProvider extends FavoriteOperationsProvider<DebtOperationHeader, Debt> {

    public FavoriteDebtsProvider(IDataFile dataFile) { super(dataFile); }

    public List<DebtOperationHeader> getFavoriteOperations() {
        List<Debt> last = getLastOperations();
        Map<DebtOperationHeader, List<Debt>> statistics = getStatistics(last);
        return getFavoriteOperations(statistics);
    }

    private List<Debt> getLastOperations() {
        List<Debt> allRecords = getRecords();
        return RecordsFilter.filterRecordsByDate(allRecords, getRecentPeriod());
    }

    @Override
    DebtOperationHeader getHeader(Debt record) {
        return new DebtOperationHeader(record.getAccount(), record.getDescription(), record.getSubject());
    }

    @Override
    Debt convert(Record record) {
        // Records of any other kind map to null, which the grouping step skips.
        return record instanceof Debt ? (Debt)record: null;
    }

    private List<Debt> getRecords() {
        List<Debt> allRecords;
        // Any exception while reading the sheet is printed and replaced by an empty list, so the
        // caller gets no favorites instead of an error.
        try {
            allRecords = dataFile.getDebtSheet().getAllRecords();
        } catch (Exception e) {
            e.printStackTrace();
            allRecords = new ArrayList<>();
        }
        return allRecords;
    }
}
