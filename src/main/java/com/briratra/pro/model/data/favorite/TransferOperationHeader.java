/*
 * Identifies a transfer by source account, destination account and description, so transfers
 * between the same pair with the same text group together.
 */
package com.briratra.pro.model.data.favorite;

public class TransferOperationHeader extends OperationHeader {
    private final String dstAccount;

    TransferOperationHeader(String account, String dstAccount, String description){
        this(account, dstAccount, description, 0);
    }

    private TransferOperationHeader(String account, String dstAccount, String description, int frequency) {
        super(account, description, frequency);
        this.dstAccount = dstAccount;
    }

    public String getDstAccount() {
        return dstAccount;
    }

    @Override
    boolean checkAdditionalFields(OperationHeader header) {
        // Matches only other transfer headers with an equal destination account, so a transfer
        // with source and destination swapped is a separate group.
        return header instanceof TransferOperationHeader &&
                ((TransferOperationHeader) header).dstAccount.equals(dstAccount);
    }

    @Override
    int getAdditionalValuesHash() {
        return dstAccount.hashCode();
    }
}
