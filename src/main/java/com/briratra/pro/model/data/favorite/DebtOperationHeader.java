/*
 * Identifies a debt operation by account, description and subject, so debt records that share all
 * three values fall into one group when favorites are computed.
 */
package com.briratra.pro.model.data.favorite;

public class DebtOperationHeader extends OperationHeader {
    private final String subject;

    public DebtOperationHeader(String account, String description, String subject) {
        this(account, description, subject, 0);
    }

    private DebtOperationHeader(String account, String description, String subject, int frequency) {
        super(account, description, frequency);
        this.subject = subject;
    }

    @Override
    int getAdditionalValuesHash() {
        return subject.hashCode();
    }

    /**
     * Equality also requires the other header to be a debt header whose subject is non-null and
     * equal to this one's.
     */
    @Override
    boolean checkAdditionalFields(OperationHeader header){
        return (header instanceof DebtOperationHeader ) &&
                ((DebtOperationHeader) header).subject != null &&
                ((DebtOperationHeader) header).subject.equals(subject);
    }

    public String getSubject() {
        return subject;
    }
}
