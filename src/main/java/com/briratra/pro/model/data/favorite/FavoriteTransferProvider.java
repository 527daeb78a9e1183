/*
 * Finds favorite transfers by loading transfer records through the accounting pipeline and
 * grouping them by source account, destination account and description.
 */
package com.briratra.pro.model.data.favorite;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.Record;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferRecord;

import java.util.List;

public class FavoriteTransferProvider extends FavoriteAccountingOperationsProvider<TransferOperationHeader, TransferRecord> {

    public FavoriteTransferProvider(IDataFile dataFile) { super(dataFile); }

    public List<TransferOperationHeader> getFavoriteOperations() {
        return getFavoriteOperations(FlowType.Transfer);
    }

    @Override
    protected TransferOperationHeader getHeader(TransferRecord record) {
        // The constructor takes the source account, then the destination, then the description,
        // unlike the flow header, which takes the category first.
        return new TransferOperationHeader(record.getAccount(), record.getDstAccount(), record.getDescription());
    }

    @Override
    TransferRecord convert(Record record) {
        return record instanceof TransferRecord ? (TransferRecord)record : null;
    }
}
