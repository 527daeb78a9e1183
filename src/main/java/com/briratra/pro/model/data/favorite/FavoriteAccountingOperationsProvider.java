/*
 * Builds favorite accounting operations for one flow type. It loads that type's records from the
 * data file, keeps those within the recent period, groups them by header, and returns the headers
 * seen often enough, most frequent first. A load failure yields an empty list instead of
 * propagating.
 */
package com.briratra.pro.model.data.favorite;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.RecordsFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FavoriteAccountingOperationsProvider<HeaderType extends OperationHeader,
        RecordType extends AccountingRecord> extends FavoriteOperationsProvider<HeaderType, RecordType> {
    FavoriteAccountingOperationsProvider(IDataFile dataFile) { super(dataFile); }

    /**
     * The flow type selects which records are loaded, and any type that is not supported gives an
     * empty result.
     */
    public List<HeaderType> getFavoriteOperations(FlowType type) {
        List<AccountingRecord> last = getLastOperations(type);
        Map<HeaderType, List<RecordType>> statistics =
                getStatistics(last);
        return getFavoriteOperations(statistics);
    }

    private List<AccountingRecord> getLastOperations(FlowType type) {
        List<AccountingRecord> allRecords = getRecords(type);
        return RecordsFilter.filterRecordsByDate(allRecords, getRecentPeriod());
    }
    private List<AccountingRecord> getRecords(FlowType type) {
        try {
            // Only expense, profit and transfer types are read; any other type, or a read error,
            // falls through to an empty list.
            if (type == FlowType.Expense || type == FlowType.Profit || type == FlowType.Transfer)
                return dataFile.getRecords(type);
        } catch (GaldatiaException | XlsxException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
