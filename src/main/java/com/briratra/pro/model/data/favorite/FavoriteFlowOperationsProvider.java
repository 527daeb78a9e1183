/*
 * Supplies favorites for category-based records by grouping them on category, account and
 * description through the inherited accounting pipeline.
 */
package com.briratra.pro.model.data.favorite;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.sheet.recording.Record;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;

public class FavoriteFlowOperationsProvider extends FavoriteAccountingOperationsProvider<FlowOperationHeader, FlowRecord> {

    public FavoriteFlowOperationsProvider(IDataFile dataFile) { super(dataFile); }

    @Override
    protected FlowOperationHeader getHeader(FlowRecord record) {
        return new FlowOperationHeader(record.getCategory(), record.getAccount(), record.getDescription());
    }

    @Override
    FlowRecord convert(Record record) {
        // Records of other kinds become null and are skipped when grouping.
        return record instanceof FlowRecord ? (FlowRecord)record : null;
    }

}
