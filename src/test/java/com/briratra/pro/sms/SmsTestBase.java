/*
 * Plays the phone's side for the SMS tests and gives them shortcuts into the app. The inbox is a
 * static row list served by InboxProvider, which inboxHolds registers under the authority sms.
 * receiveSms builds raw SMS-DELIVER PDUs itself, broadcasts them and then idles the main looper,
 * so receivers have run when it returns. The data-file helpers create, fill and save the file in
 * that order, and the view helpers start ActivityRoot, pick a tab and reach its page view. The
 * inbox is static, so it keeps rows between tests until inboxHolds clears it.
 */
package com.briratra.pro.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.briratra.pro.AppTestBase;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingRecord;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.view.main.ActivityRoot;
import com.briratra.pro.view.pager.pages.Page;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The phone's part for the SMS tests: an inbox at content://sms/inbox and SMS_RECEIVED broadcasts. */
public abstract class SmsTestBase extends AppTestBase {
    /**
     * Markers that fix() puts around the literal text of a template body.
     */
    static final String FIX_BEGIN = "<-- fix begin -->", FIX_END = "<-- fix end -->";

    /** Template body with fixed texts and tags: fix("Paid ") + "<-- sum -->" + fix(" USD"). */
    static String fix(String text) {
        return FIX_BEGIN + text + FIX_END;
    }

    /** Rows of the inbox: address, body, date. */
    static final List<Object[]> inbox = new ArrayList<>();

    public static class InboxProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Sorts a copy so the shared inbox keeps the order the test gave. A date that is not a
            // Long, such as an int literal, throws ClassCastException in the comparator.
            List<Object[]> rows = new ArrayList<>(inbox);
            rows.sort((a, b) -> Long.compare((Long) a[2], (Long) b[2]));
            // Projection, selection and its arguments are ignored. Only a sort order ending in
            // DESC changes anything, and it puts the newest first.
            if (sortOrder != null && sortOrder.endsWith("DESC")) java.util.Collections.reverse(rows);
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address", "body", "date"});
            // _id is given after sorting, so ids run 1..n in the returned order, not in the order
            // the rows were added.
            int id = 1;
            for (Object[] row : rows) cursor.addRow(new Object[]{id++, row[0], row[1], row[2]});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Puts messages in the phone's inbox; each is {sender, body, date millis}. */
    static void inboxHolds(Object[]... messages) {
        inbox.clear();
        for (Object[] message : messages) inbox.add(message);
        Robolectric.setupContentProvider(InboxProvider.class, "sms");
    }

    /** The network delivers an SMS: SMS_RECEIVED with SMS-DELIVER PDUs (UCS-2, 70 characters each). */
    static void receiveSms(String sender, String body) {
        List<byte[]> pdus = new ArrayList<>();
        // Splits the body into 70-character parts: a 150-character body gives PDUs of 70, 70 and
        // 10 characters. An empty body gives none, and the broadcast then carries an empty pdus
        // array.
        for (int start = 0; start < body.length(); start += 70)
            pdus.add(pdu(sender, body.substring(start, Math.min(body.length(), start + 70))));
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus.toArray(new Object[0]));
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the main looper so receivers registered for the action have handled the broadcast
        // before the test checks anything.
        idle();
    }

    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                      // no SMSC address
        out.write(0x04);                   // SMS-DELIVER, no more messages
        out.write(sender.length());        // originating address: digits, unknown type
        out.write(0x81);
        // Packs the digits two per byte, low nibble first, with 0xF filling an odd last byte:
        // sender 900 gives 0x09, then 0xF0. Only decimal digits encode correctly, since each is
        // stored as its char value minus '0'.
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (sender.charAt(i) - '0'));
        }
        out.write(0);                      // protocol identifier
        out.write(0x08);                   // UCS-2
        out.writeBytes(new byte[]{0x42, 0x10, 0x51, 0x01, 0x00, 0x00, 0x00}); // 2024-01-15 10:00:00
        // UTF-16BE gives two bytes a character, so a 70-character part fills 140 bytes and still
        // fits the one-byte length written next.
        byte[] data = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(data.length);
        out.writeBytes(data);
        return out.toByteArray();
    }

    /** The data file as the app left it (created if missing), with the given templates added and saved. */
    static DataFile dataFileWith(DataSmsTemplate... templates) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the file if absent before getInstance, then saves once after all templates are
        // added.
        new DataFileManager(context).createDataFileIfNotExists();
        DataFile file = DataFile.getInstance(context);
        for (DataSmsTemplate template : templates) file.addTemplate(template);
        file.save(context);
        return file;
    }

    /** As dataFileWith, plus the account Visa holding 1000. */
    static DataFile visaWith(DataSmsTemplate... templates) throws Exception {
        DataFile file = dataFileWith(templates);
        // The account needs this second save, because dataFileWith saved only the templates.
        file.addAccount("Visa", 1000);
        file.save(RuntimeEnvironment.getApplication());
        return file;
    }

    /** Starts the app, presses a button of the SMS tab and starts the activity it asks for. */
    <T extends Activity> T openFromSmsTab(int button, Class<T> type) {
        ActivityRoot root = startApp();
        // pageView throws AssertionError when no held fragment has page id 6, so that tab is
        // selected before it is searched.
        selectTab(root, 6);
        pageView(root, 6).findViewById(button).performClick();
        // Builds the activity from the intent the click started. If the button starts nothing,
        // that intent is null.
        return Robolectric.buildActivity(type, shadowOf(root.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Waits, running the main looper, for work on other threads to show its toast (up to 5 s). */
    static void waitForToast() throws InterruptedException {
        // Polls 200 times at 25 ms, about 5 s, and returns without failing on timeout. A toast
        // left from earlier ends the wait at once, so a caller that needs a new toast resets
        // ShadowToast first.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    static void layout(View view) {
        // Measure specs of 0 are UNSPECIFIED with size 0, so the view takes its wanted size before
        // it is placed in a fixed 480 by 1600 frame.
        view.measure(0, 0);
        view.layout(0, 0, 480, 1600);
    }

    static DataSmsTemplate template(FlowType type, String sender, String body, String account, String dstAccount,
                                    CategoryBase category) throws Exception {
        // The third and last constructor arguments are always bank and -1 for these tests.
        return new DataSmsTemplate(type, sender, "bank", body, account, dstAccount, category, -1);
    }

    /** The view of the page with the given id (tab) in the activity's pager. */
    static View pageView(FragmentActivity activity, int pageId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof Page && ((Page) fragment).getPageId() == pageId) return fragment.getView();
        throw new AssertionError("no page " + pageId);
    }

    static List<AccountingRecord> records(FlowType type) throws Exception {
        // Goes through reloadDataFile with the application context rather than a DataFile held by
        // the test, then keeps only the records of the given type.
        return reloadDataFile(RuntimeEnvironment.getApplication()).getRecords(type);
    }
}
