package com.briratra.pro.model.data.xlsx.sheet.account;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.Cell;
import com.briratra.pro.model.data.xlsx.sheet.Sheet;
import com.briratra.pro.model.data.xlsx.sheet.SheetWithAccount;
import com.briratra.pro.model.data.xlsx.sheet.XlsxSheet;
import com.briratra.pro.model.utils.NumberCorrector;
import com.briratra.pro.model.utils.NumberPresenter;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Row 0 is the header and each later row is one account. Columns are the name, the initial balance
 * and the computed current balance.
 */
public class AccountSheet extends Sheet implements SheetWithAccount {
	
	private int accountsNameColumn;
	private int accountsInitialBalanceColumn;
	private int accountsBalanceColumn;
	
	public AccountSheet(DataFile dataFile, XlsxSheet sheet) throws IOException, XlsxException
	{
		super(dataFile, sheet);
	}

// вычисляем позицию столбца по названию столбца
	@Override
	protected void getColumnsPositions() throws XlsxException {
		// Columns are found by their localized header titles.
		accountsNameColumn = getColPosition(R.string.column_accounts_sheet);//колонка
		accountsInitialBalanceColumn = getColPosition(R.string.column_accounts_initial_balance);
		accountsBalanceColumn = getColPosition(R.string.column_accounts_balance);
	}

    @Override
    protected String getSheetName() {
        return  StringHelper.getString(R.string.sheet_account);
    }

    public List<Account> getAccounts() throws GaldatiaException {
        List<String> accountNames = getAccountNames();
        List<Account> accounts = new ArrayList<>();
        for (String account : accountNames){
            BigDecimal balance = getAccountBalanceIncludingInitialBalance(account);
            accounts.add(new Account(account, balance));
        }
        return accounts;
    }

    // возвращает все счета
    public ArrayList<String> getAccountNames() throws GaldatiaException {
        ArrayList<String> accounts = new ArrayList<>();//массив, который будет содержать счета
        int rowCount = getRowCount();//счетчик строк
        // Starts at row 1 to skip the header.
        for(int i = 1; i < rowCount; i++) {//перебираем строки
            Cell cell = getCell(i, accountsNameColumn);//находим ячейку в строке
            String account_s = getElementVal(cell, false);//получаем наименование счета
            accounts.add(account_s);
        }
        return accounts;
    }

    // changes value of initial balance
    public void changeInitialBalance(double balance, String account) throws GaldatiaException {
        int accRow = findAccountRow(account);
        // Covers both an unknown account (-1) and the header row.
        if (accRow <= 0) {
            return;
        }
        BigDecimal newBalance = BigDecimal.valueOf(balance);
        newBalance = NumberCorrector.correct(newBalance);
        // Stores the difference from the flow balance as the initial balance, unless it is the
        // initial balance already, so initial plus flows equals the requested value. Example:
        // flows 30 and requested 100 give an initial balance of 70.
        BigDecimal oldBalance = getAccountBalance(account);
        BigDecimal diff = NumberCorrector.correct(newBalance.subtract(oldBalance));
        if (diff.compareTo(getAccountInitialBalance(account)) != 0) {
            editAccount(null, diff.doubleValue(), accRow);
        }
    }

    public void addAccount(String accName, double sum) {
        setAccount(accName, sum, getRowCount());//вводим имя и сумму в указанную строку

    }

    public void editAccount(String accName, double sum, int pos) {
        // A position of 0 or less appends a new row, so the header row is never overwritten.
        setAccount(accName, sum, pos > 0 ? pos : getRowCount());
    }

    /**
     * A null name leaves the name cell as it is. The sum is written to the initial-balance column
     * with the sheet's default style.
     */
    private void setAccount(String accName, double sum, int row) {//создание счета и его значений

        String style = getDefaultStyle();

        if(accName != null) {
            setAccountName(row, accName);
        }
        Cell cellSum = new Cell(style);
        cellSum.setValue(NumberPresenter.getString(sum));
        setCellWithCheck(cellSum, row,
                accountsInitialBalanceColumn);
    }

    public void deleteAccount(String accName) {//удаление счета и  его значений
        deleteRowsInSheetWithValue(accName, accountsNameColumn);
    }

    // вычисляем баланс с учетом начального баланса
    public BigDecimal getAccountBalanceIncludingInitialBalance(String account) throws GaldatiaException {
        // The total is initial balance plus flow balance.
        return NumberCorrector.correct(getAccountInitialBalance(account).add(getAccountBalance(account)));
    }

    // вычисляем текущий баланс текущего счета
    public BigDecimal getAccountBalance(String account) throws GaldatiaException {//подсчет баланса конкретного счета(за счет расходов, поступлений и переводов)
        // A null or empty name gives zero without reading the other sheets.
        if (account == null || account.equals("")) {
            return  BigDecimal.ZERO;
        }
        BigDecimal sumExp = dataFile.getSheetExpense().getFlowSum(account);//сумма расходов по данному счету
        BigDecimal sumProfit = dataFile.getSheetProfit().getFlowSum(account);//сумма поступлений по данному счету
        BigDecimal sumTransfer = dataFile.getSheetTransfer().getAccountTransferBalance(account);
        // Profit minus expenses plus transfers. Example: 500 - 120 + (-80) = 300.
        BigDecimal result = NumberCorrector.correct(sumProfit.subtract(sumExp));//баланс счета
        result = NumberCorrector.correct(result.add(sumTransfer));
        return result;
    }

    private BigDecimal getAccountInitialBalance(String account) {
        if (account == null || account.equals("")) {
            return BigDecimal.ZERO;
        }
        int row = findAccountRow(account);//находим номер строки с найденным счетом
        if (row > 0) {
            Cell initsumc = getCell(row, accountsInitialBalanceColumn);//находим в строке ячейку с начальной суммой
            String initsum = getElementVal(initsumc, true);//парсим в строку начальную сумму счета
            try{//считываем значение в BigDecimal
                return NumberCorrector.correct(new BigDecimal(initsum));
            }catch (NumberFormatException e) {
                return BigDecimal.ZERO;
            }
        }
        return BigDecimal.ZERO;
    }

    @Override
    public void save(OutputStream os) throws IOException, XlsxException {//функция сохранения изменений в файле
        // The balance column is refreshed first, so the saved file holds current totals.
        updateCurrentBalance();
        super.save(os);
    }

    // writes the current balance of every account into the balance column
    private void updateCurrentBalance(){
        int rowCount = getRowCount();
        String style = getDefaultStyle();
        // Row 0 is the header. Each account row gets its computed total in the balance column.
        for(int i = 1; i < rowCount; i++) {//перебираем строки
            Cell cell = getCell(i, accountsNameColumn);//находим ячейку в списке
            String account = getElementVal(cell, false);//получаем наименование счета
            Cell cellSum = new Cell(style);
            try {
                String sum = getAccountBalanceIncludingInitialBalance(account).toString();
                cellSum.setValue(sum);
            } catch (GaldatiaException e){
                e.printStackTrace();
            }
            setCellWithCheck(cellSum, i,
                    accountsBalanceColumn);
        }
    }

    @Override
    public void renameAccount(String oldName, String newName) {
        if (oldName == null || newName == null){
            return;
        }
        int row = findAccountRow(oldName);
        // findAccountRow gives -1 or a row of at least 1, so the header is never renamed.
        if (row != -1) {
            setAccountName(row, newName);
        }
    }

    private void setAccountName(int row, String accName) {
        if(accName == null) {
            return;
        }
        Cell cellName = createDefaultStyleCell(accName);
        setCellWithCheck(cellName, row, accountsNameColumn);
    }

    /**
     * Case-insensitive, skips the header, and returns the first match, or -1 when there is none.
     */
    private int findAccountRow(String account) {

        int rowCount = getRowCount();
        for(int i=1; i < rowCount; i++) {
            Cell name_cell = getCell(i, accountsNameColumn);
            String name = getElementVal(name_cell, false);
            if(name.equalsIgnoreCase(account)) {
                return i;
            }
        }
        return -1;
    }
}
