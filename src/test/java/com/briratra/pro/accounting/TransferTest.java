/*
 * Checks the transfer page (index 2). A transfer with the same account on both sides is refused
 * with a toast and nothing is stored. A valid transfer is saved with its source, destination and
 * description, and its sum is taken off the source account. The sum is typed once and kept for the
 * second save.
 */
package com.briratra.pro.accounting;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferRecord;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends AccountingTestBase {

    @Test
    public void transferRefusesTheSameAccountOnBothSides() throws Exception {
        activity = startApp();
        addAccount("Cash");
        addAccount("Bank");
        View page = page(2).getView();
        select(page.findViewById(R.id.buttonChangeAccount), "Cash");
        select(page.findViewById(R.id.buttonChangeDstAccount), "Cash");
        type(page.findViewById(R.id.edit_sum), "40");
        menu(R.id.menu_save);
        assertEquals(activity.getString(R.string.save_warning_3), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the transfer sheet empty.
        assertEquals(0, data().getRecords(FlowType.Transfer).size());

        select(page.findViewById(R.id.buttonChangeDstAccount), "Bank");
        type(page.findViewById(R.id.edit_descr), "to bank");
        menu(R.id.menu_save);
        TransferRecord record = (TransferRecord) data().getRecords(FlowType.Transfer).get(0);
        assertEquals("40.00 Cash Bank to bank", record.getSum() + " " + record.getSrcAccount() + " "
                + record.getDstAccount() + " " + record.getDescription());
        // Cash starts at zero, so moving 40 to Bank leaves -40.00.
        assertEquals("-40.00", data().getAccountBal("Cash", true).toPlainString());
    }
}
