/*
 * Feeds SMS to the app through receiveSms, with a Visa account and a purchase template for sender
 * 900, and checks three outcomes. When the app records directly, it adds an expense and a balance
 * correction. When the SMS tab's checkbox is ticked, it opens a prefilled entry page and records
 * nothing. When auto sync is on for a cloud, SyncService writes the record. PURCHASE is shared
 * with the other SMS tests.
 */
package com.briratra.pro.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.service.SyncService;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.FlowRecord;
import com.briratra.pro.model.settings.CloudSettings;
import com.briratra.pro.view.main.ActivityRoot;
import com.galdatia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** A bank SMS arriving while the app is closed, through the manifest's SmsReceiver. */
public class SmsReceivedTest extends SmsTestBase {
    /**
     * Template body with bare sum, place and balance markers between fixed texts.
     */
    static final String PURCHASE = fix("Purchase ") + "<-- sum -->" + fix(" USD at ") + "<-- place -->"
            + fix(". Balance: ") + "<-- balance -->" + fix(" USD");
    /**
     * The trailing sentence after the last fixed text must not stop the SMS from matching.
     */
    static final String SMS = "Card *1234: Purchase 120.50 USD at SHOP. Balance: 850.00 USD. Thank you for using our bank";

    private Application app = RuntimeEnvironment.getApplication();

    private void visaWithPurchaseTemplate() throws Exception {
        visaWith(template(FlowType.Expense, "900", PURCHASE, "Visa", null, new Category("Food", null, 0, 0)));
    }

    @Test
    public void bankSmsIsRecordedByItsTemplateAndOtherSmsChangeNothing() throws Exception {
        visaWithPurchaseTemplate();
        File data = new File(dataFileFolder(), "galdatia.xlsx");
        // The file's bytes are kept to prove that a non-matching SMS writes nothing.
        byte[] before = Files.readAllBytes(data.toPath());

        receiveSms("900", "Your code is 1234");
        assertArrayEquals(before, Files.readAllBytes(data.toPath()));

        receiveSms("900", SMS);
        List<AccountingRecord> expenses = records(FlowType.Expense);
        // Two expenses are expected: the purchase and a correction for the balance.
        assertEquals(2, expenses.size());
        FlowRecord purchase = (FlowRecord) expenses.get(0);
        assertEquals("120.50 Visa SHOP Food", purchase.getSum() + " " + purchase.getAccount() + " "
                + purchase.getDescription() + " " + purchase.getCategory().getDisplayName());
        FlowRecord correction = (FlowRecord) expenses.get(1);
        // 29.50 is the gap between the balance Visa would have after the purchase and the balance
        // in the SMS: 1000.00 - 120.50 = 879.50, and 879.50 - 850.00 = 29.50.
        assertEquals("29.50 Visa SMS:Balance correction", correction.getSum() + " " + correction.getAccount() + " "
                + correction.getCategory().getDisplayName());
        assertEquals(850.0, reloadDataFile(app).getAccountBal("Visa", true).doubleValue(), 0.001);
        assertEquals("Expense added: 120.50", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runAtIncomingSmsOpensTheAppPrefilledInsteadOfRecording() throws Exception {
        visaWithPurchaseTemplate();
        selectTab(startApp(), 6);
        // The SMS tab's checkbox switches receiving to opening the app prefilled. The activity is
        // then torn down so that the SMS arrives with the app closed.
        pageView(rootController.get(), 6).findViewById(R.id.sms_checkbox).performClick();
        rootController.pause().stop().destroy();

        receiveSms("900", SMS);

        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent carries the SMS data into a new root activity.
        ActivityRoot root = Robolectric.buildActivity(ActivityRoot.class, started).setup().get();
        idle();
        // The root must open on tab 0, filled with the sum, the account and category balances, and
        // the place.
        assertEquals(0, root.getSupportActionBar().getSelectedNavigationIndex());
        String page = texts(pageView(root, 0));
        assertTrue(page, page.startsWith("120.50\n") && page.contains("Visa: 1000.00\nFood: 0.00\nSHOP\n"));
        // Nothing is recorded until the user confirms the prefilled entry.
        assertEquals(0, records(FlowType.Expense).size());
    }

    @Test
    public void withAutoSyncTheRecordIsWrittenBySyncService() throws Exception {
        visaWithPurchaseTemplate();
        new CloudSettings(app).setAutoSyncSetting(CloudType.Dropbox, true);
        // Services started by the settings change are cleared, so the next started service is the
        // one the SMS triggers.
        shadowOf(app).clearStartedServices();

        receiveSms("900", SMS);
        // Receiving alone records nothing; the write is left to SyncService.
        assertEquals(0, records(FlowType.Expense).size());
        SyncService service = Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The service's actionExecutor is reached by reflection, shut down and awaited for up to
        // ten seconds, so its queued work finishes before the checks run.
        Field pool = SyncService.class.getDeclaredField("actionExecutor");
        pool.setAccessible(true);
        ((ExecutorService) pool.get(service)).shutdown();
        ((ExecutorService) pool.get(service)).awaitTermination(10, TimeUnit.SECONDS);
        // idle runs the main-looper work posted back by the service, such as the toast checked
        // next.
        idle();
        assertEquals("Expense added: 120.50", ShadowToast.getTextOfLatestToast());
        assertEquals(850.0, reloadDataFile(app).getAccountBal("Visa", true).doubleValue(), 0.001);
    }
}
