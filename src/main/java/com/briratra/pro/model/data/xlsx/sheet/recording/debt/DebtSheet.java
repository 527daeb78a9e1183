/*
 * Reads and writes the debt sheet and keeps the income and expense sheets in step with it. Each
 * new debt is inserted at row 1 after every existing debt has been shifted one row down. A
 * matching expense (for money lent) or income (for money borrowed) is then recorded under a shared
 * debt category. Repaying records the opposite movement and rewrites the debt row, either marking
 * it paid or reducing its sum.
 */
package com.briratra.pro.model.data.xlsx.sheet.recording.debt;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.RecordSheet;
import com.briratra.pro.model.utils.NumberCorrector;
import com.briratra.pro.model.utils.NumberPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DebtSheet extends RecordSheet<Debt> {

    /**
     * Indexes of the debt-specific columns, found by header text in getColumnsPositions.
     */
    private int typeColumn;
    private int subjectColumn;
    private int paymentDateColumn;

    public DebtSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException {
        super(dataFile, sheet);
    }

    @Override
    protected void getColumnsPositions() throws XlsxException {
        super.getColumnsPositions();

        typeColumn = getColPosition(R.string.column_type);
        subjectColumn = getColPosition(R.string.column_debt_subject);
        paymentDateColumn = getColPosition(R.string.column_payment_date);
    }

    @Override
    protected int getAccountColumnStringId() {
        return R.string.column_account;
    }

    public Debt getDebtByIndex(int recordIndex) {
        // Returns null for an index at or past the row count. Negative indexes are not checked
        // here.
        return sheet.getRowCount() <= recordIndex ? null : getRecord(recordIndex);
    }

    @Override
    protected Debt createNewRecord(int index, Calendar date, String sum, String account, String description) {
        DebtType debtType = getDebtType(index);

        String subject = getElementVal(sheet.getCell(index, subjectColumn), false);

        Calendar paymentDate = getDateFromCell(sheet.getCell(index, paymentDateColumn));
        return new Debt(index, sum, date, paymentDate, debtType, subject, account, description);
    }

    @Override
    protected String getSheetName() {
        return StringHelper.getString(R.string.sheet_debp);
    }

    private DebtType getDebtType(int recordIndex) {
        DebtType type;
        Cell typeCell = sheet.getCell(recordIndex, typeColumn);
        String typeIBorrowed = StringHelper.getString(R.string.debt_type_i_borrowed);
        String typeILent = StringHelper.getString(R.string.debt_type_i_lent);

        String typeString = getElementVal(typeCell, false);
        // The type text is matched case-insensitively against the localized borrowed and lent
        // labels. Any other text is read as Paid.
        if (typeString.equalsIgnoreCase(typeIBorrowed))
            type = DebtType.IBorrowed;
        else type = typeString.equalsIgnoreCase(typeILent) ? DebtType.ILent : DebtType.Paid;
        return type;
    }

    /**
     * For example, with a debt of 100, the text "30" goes to repayDebtPart and leaves 70, while
     * "100" or "150" settles the debt fully.
     */
    public void repayDebt(Debt debtToRepay, String sumToRepayStr) throws GaldatiaException {
        // This is NaN when the text is not a number.
        double sumToRepay = getDouble(sumToRepayStr);
        // Passing the exact stored sum text, or any amount at or above the debt value, settles the
        // debt fully. Any other unparsable input is rejected with an exception.
        if (sumToRepayStr.equals(debtToRepay.getSum()) || sumToRepay >= debtToRepay.getSumValue()) {
            repayAllDebt(debtToRepay);
        } else if (Double.isNaN(sumToRepay)) {
            throw new GaldatiaException("Can't repay debt, sum is not a number");
        } else repayDebtPart(debtToRepay, sumToRepay);
    }

    private void repayAllDebt(Debt debtToRepay) throws GaldatiaException {
        // The whole stored sum is booked. The row is then rewritten as Paid with today as its
        // payment date, and the original date, sum and other fields are kept.
        addAccountingRecordOnRepay(debtToRepay, debtToRepay.getSum());
        editDebt(DebtType.Paid, debtToRepay.getSum(), debtToRepay.getDate(), Calendar.getInstance(),
                debtToRepay.getSubject(), debtToRepay.getAccount(), debtToRepay.getDescription(), debtToRepay.getRecordIndex());
    }

    private void repayDebtPart(Debt debtToRepay, double sumToRepay) throws GaldatiaException {
        // The part is formatted as text before it is booked, so the booked amount and the
        // remaining sum both go through NumberPresenter.
        String sumToRepayStr = NumberPresenter.getString(sumToRepay);
        addAccountingRecordOnRepay(debtToRepay, sumToRepayStr);

        // For example, 100 minus 30 leaves 70, which is written as the new sum. The type stays the
        // same and the payment date becomes today.
        double debtRest = debtToRepay.getSumValue() - sumToRepay;
        String debtRestStr = NumberPresenter.getString(debtRest);
        editDebt(debtToRepay.getDebtType(),
                debtRestStr, debtToRepay.getDate(),
                Calendar.getInstance(), debtToRepay.getSubject(), debtToRepay.getAccount(), debtToRepay.getDescription(),
                debtToRepay.getRecordIndex());
    }

    private void addAccountingRecordOnRepay(Debt debtToRepay, String sumToRepay) throws GaldatiaException {
        // Ensures the debt category exists in both category lists before booking.
        Category category = getDebtCategory();
        String description = StringHelper.getString(R.string.debt_description_i_paid) + " " + debtToRepay.getSubject();
        // Repaying money lent is income. Repaying money borrowed, or a debt already marked Paid,
        // is an expense. The description puts the paid label before the subject.
        if (debtToRepay.getDebtType() == DebtType.ILent) {
            dataFile.addProfit(Calendar.getInstance(), sumToRepay, category, description, debtToRepay.getAccount(), new ArrayList<>());
        } else dataFile.addExpense(Calendar.getInstance(), sumToRepay, category, description, debtToRepay.getAccount(), new ArrayList<>());
    }

    private double getDouble(String str) {
        double value = Double.NaN;
        try {
            // A decimal comma is read as a point, so "12,5" gives 12.5.
            value = Double.parseDouble(NumberCorrector.correctDecimalSeparator(str));
        } catch (NumberFormatException e) {
            // нечисловая строка считается NaN
        }
        return value;
    }

    public void editDebt(DebtType debtType, String sum, Calendar date, Calendar paymentDate,
                         String subject, String account, String description, int recordIndex)
            throws GaldatiaException {
        // A negative index appends at the row count.
        int iterableRecordIndex = recordIndex >= 0 ? recordIndex : sheet.getRowCount();
        setDebt(debtType, sum, date, paymentDate, subject, account, description, iterableRecordIndex);
    }

    public void addDebt(DebtType debtType, String sum, Calendar date, Calendar paymentDate, String subject,
                        String description, String account) throws GaldatiaException {
        // The debt row is written first. The booking below uses the debt's own date and sum, not
        // today's date.
        addDebtToTheBegin(debtType, sum, date, paymentDate, subject, account, description);
        Category category = getDebtCategory();
        // Lending money is recorded as an expense; any other type, borrowing included, is recorded
        // as income.
        if (debtType == DebtType.ILent) {
            dataFile.addExpense(date, sum, category,
                    StringHelper.getString(R.string.debt_description_i_lent) + " " + subject, account, new ArrayList<>());
        } else {
            dataFile.addProfit(date, sum, category,
                    StringHelper.getString(R.string.debt_description_i_borrowed) + " " + subject, account, new ArrayList<>());
        }
    }

    private void addDebtToTheBegin(DebtType debtType, String sum, Calendar date, Calendar paymentDate, String subject,
                                   String account, String description) throws GaldatiaException {
        // All records are read once before any row changes, so each shift writes the values held
        // before the move. The debt at index i is cleared and rewritten at i+1; for example, debts
        // at rows 1 and 2 move to rows 2 and 3. Row 1 is then cleared for the new debt.
        List<Debt> allDebts = getAllRecords();
        for (Debt debt : allDebts) {
            setRowEmpty(debt.getRecordIndex() + 1);
            setDebt(debt.getDebtType(), debt.getSum(), debt.getDate(), debt.getPaymentDate(), debt.getSubject(),
                    debt.getAccount(), debt.getDescription(), debt.getRecordIndex() + 1);
        }
        setRowEmpty(1);
        setDebt(debtType, sum, date, paymentDate, subject, account, description, 1);
    }

    /**
     * Nulls all seven debt columns of the row, calling setCell directly rather than
     * setCellWithCheck.
     */
    private void setRowEmpty(int recordIndex) {
        sheet.setCell(null, recordIndex, dateColumn);
        sheet.setCell(null, recordIndex, sumColumn);
        sheet.setCell(null, recordIndex, descriptionColumn);
        sheet.setCell(null, recordIndex, accountColumn);
        sheet.setCell(null, recordIndex, typeColumn);
        sheet.setCell(null, recordIndex, paymentDateColumn);
        sheet.setCell(null, recordIndex, subjectColumn);
    }

    /**
     * Adds the debt category to both the income and the expense category lists on every call. A
     * failure is only printed, and the returned Category is built anyway, with a null type.
     */
    private Category getDebtCategory() {
        String categoryName = StringHelper.getString(R.string.debt_category_name);
        try {
            dataFile.addProfitCat(categoryName, null);
            dataFile.addExpenseCat(categoryName, null);
        } catch (GaldatiaException e) {
            e.printStackTrace();
        }
        return new Category(categoryName, null, 0, 0);
    }

    private void setDebt(DebtType debtType, String sum, Calendar date, Calendar paymentDate, String subject,
                         String account, String description, int rowNumber) throws GaldatiaException {

        try {
            // The base fields are written first, then the type, payment date and subject cells. A
            // NullPointerException anywhere in this block becomes a GaldatiaException.
            setRecord(date, sum, account, description, rowNumber);

            String defaultStyle = sheet.getDefaultStyle();
            Cell typeCell = createCellOrGetNull(getType(debtType), defaultStyle);
            Cell paymentDayCell = createDateCell(paymentDate);
            Cell subjectCell = createCellOrGetNull(subject, defaultStyle);

            sheet.setCellWithCheck(typeCell, rowNumber, typeColumn);
            sheet.setCellWithCheck(paymentDayCell, rowNumber, paymentDateColumn);
            sheet.setCellWithCheck(subjectCell, rowNumber, subjectColumn);
        } catch (NullPointerException e) {
            throw new GaldatiaException("Can't set flow, NullPointerException occurred");
        }
    }

    private String getType(DebtType debtType) {
       // The inverse of getDebtType: IBorrowed and ILent map to their labels, and anything else,
       // Paid included, maps to the paid label.
       return debtType == DebtType.IBorrowed ?
               StringHelper.getString(R.string.debt_type_i_borrowed) :
               debtType == DebtType.ILent ? StringHelper.getString(R.string.debt_type_i_lent)
                       : StringHelper.getString(R.string.debt_type_paid);
    }

}
