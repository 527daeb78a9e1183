/*
 * Checks the rules behind SMS templates without any activity. It covers how SmsSumConverter reads
 * amounts, which template TemplateFinder picks for an SMS, the message testTemplate refuses each
 * faulty marking with, and how BlocksTemplate orders and replaces blocks. marked() rebuilds a
 * marking block by block, and refusal() turns each outcome into a string so that the cases can sit
 * in one table.
 */
package com.briratra.pro.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.sms.TemplateFinder;
import com.briratra.pro.view.sms.template.BlocksTemplate;
import com.briratra.pro.view.sms.template.SmsPartType;
import com.briratra.pro.view.sms.template.SmsSumConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the SMS jobs rest on: TemplateFinder, TemplateChecker (through BlocksTemplate), SmsSumConverter, BlocksTemplate. */
@RunWith(RobolectricTestRunner.class)
public class SmsRulesTest {
    /**
     * Shared SMS whose sum, place and balance are cut out by marked().
     */
    static final String PAID = "Paid 120.50 USD at SHOP. Balance: 850.00 USD";

    @Before
    public void strings() {
        // The application is handed to StringHelper before each test, ahead of any use of the
        // classes under test.
        StringHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sumConverterReadsTheBanksNumberFormats() {
        // Space or comma grouping, a comma or dot decimal, a dash as the decimal mark, a leading
        // minus and a trailing comma must all parse. For example, 1.234.567,89 gives 1234567.89
        // and -12-50 gives -12.5.
        String[] texts = {"1 234,56", "1,234.56", "1.234.567,89", "12-50", "-12-50", "-12", "100,"};
        double[] values = {1234.56, 1234.56, 1234567.89, 12.5, -12.5, -12, 100};
        for (int i = 0; i < texts.length; i++) assertEquals(texts[i], values[i], SmsSumConverter.toDouble(texts[i]), 0.0001);
        try {
            SmsSumConverter.toDouble("12 USD");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void finderPrefersTheTemplateWithAFixedPlaceAndIgnoresTemplatesThatDoNotMatch() throws Exception {
        // Both expense templates share this fixed head and differ only in their place part.
        String head = SmsTestBase.fix("Paid ") + "<-- sum -->" + SmsTestBase.fix(" USD at ");
        DataSmsTemplate any = new DataSmsTemplate(FlowType.Expense, "900", "any", head + "<-- place -->", "Visa", null, null, 1);
        DataSmsTemplate shop = new DataSmsTemplate(FlowType.Expense, "900", "shop", head + "<-- place begin -->SHOP<-- place end -->",
                "Visa", null, new Category("Food", null, 0, 0), 2);
        DataSmsTemplate salary = new DataSmsTemplate(FlowType.Profit, "900", "salary", SmsTestBase.fix("Salary ") + "<-- sum -->", "Visa", null, null, 3);
        TemplateFinder finder = new TemplateFinder();
        // PAID fits both expense templates, and the one with SHOP fixed as its place wins over the
        // bare place.
        assertSame(shop, finder.findCorrespondingTemplate(Arrays.asList(any, shop, salary), PAID));
        // With CAFE as the place, only the template with the bare place fits.
        assertSame(any, finder.findCorrespondingTemplate(Arrays.asList(any, shop, salary), "Paid 12 USD at CAFE"));
        assertSame(salary, finder.findCorrespondingTemplate(Arrays.asList(any, shop, salary), "Salary 5000"));
        // No template fits a code message, so the finder gives null.
        assertNull(finder.findCorrespondingTemplate(Arrays.asList(any, shop, salary), "Code 1234"));
    }

    /** BlocksTemplate over the SMS with each part marked as a user marks it: text, type, text, type... */
    private static BlocksTemplate marked(String sms, CategoryBase category, Object... marks) {
        // Blocks are given as offsets into the SMS, and lastIndexOf makes a repeated part select
        // its last occurrence.
        BlocksTemplate blocks = new BlocksTemplate(sms);
        for (int i = 0; i < marks.length; i += 2) {
            int start = sms.lastIndexOf((String) marks[i]);
            blocks.addBlock(start, start + ((String) marks[i]).length(), (SmsPartType) marks[i + 1]);
            // The body is rebuilt after every block, not once at the end.
            blocks.createTemplateBody(category, FlowType.Expense);
        }
        return blocks;
    }

    /**
     * Returns accepted when testTemplate throws nothing, and otherwise the GaldatiaException
     * message.
     */
    private static String refusal(BlocksTemplate blocks, String account, FlowType type, String dstAccount, String name) {
        try {
            blocks.testTemplate(account, dstAccount, type, name);
            return "accepted";
        } catch (GaldatiaException e) {
            return e.getMessage();
        }
    }

    @Test
    public void checkerRefusesEachFaultyTemplateWithItsMessage() {
        SmsPartType fix = SmsPartType.Fix, sum = SmsPartType.Sum, place = SmsPartType.Place, balance = SmsPartType.Balance;
        // Each case pairs the expected message with marks given as text and type in turn; the
        // markings grow until the last one is accepted.
        Object[][] cases = {
                {"Mark the sum in the template.", new Object[]{"Paid ", fix}},
                {"The sum must have fixed text before and after it.", new Object[]{"Paid ", fix, "120.50", sum, "SHOP", place}},
                {"The sum is not a number.", new Object[]{"Paid ", fix, "120.50 USD", sum, " at ", fix}},
                {"The sum is not a number.", new Object[]{"120.50", sum}},
                {"The balance must have fixed text before and after it.", new Object[]{"Paid ", fix, "120.50", sum, " USD at ", fix, ". Balance: ", fix, "850.00", balance, " USD", place}},
                {"The balance is not a number.", new Object[]{"Paid ", fix, "120.50", sum, " USD at ", fix, ". Balance: ", fix, "850.00 USD", balance}},
                {"accepted", new Object[]{"Paid ", fix, "120.50", sum, " USD at ", fix, ". Balance: ", fix, "850.00", balance, " USD", fix}},
        };
        // For example, the third case marks "120.50 USD" as the sum, which is not a number, and
        // the fifth follows the balance with a place instead of fixed text.
        for (Object[] each : cases)
            assertEquals(Arrays.toString((Object[]) each[1]), each[0], refusal(marked(PAID, null, (Object[]) each[1]), "Visa", FlowType.Expense, null, "n"));
        // The accepted marking is reused to test the other inputs: an empty account, equal source
        // and destination, and a blank name.
        BlocksTemplate good = marked(PAID, null, (Object[]) cases[cases.length - 1][1]);
        assertEquals("Choose the account for the balance.", refusal(good, "", FlowType.Expense, null, "n"));
        // VISA and Visa count as the same account, so this check ignores letter case.
        assertEquals("The source and the destination account must be different.", refusal(good, "Visa", FlowType.Transfer, "VISA", "n"));
        assertEquals("Enter the template name.", refusal(good, "Visa", FlowType.Expense, null, "  "));
    }

    @Test
    public void blocksKeepSmsOrderAndNeighboursAndAnOverlappingBlockReplacesTheOld() {
        SmsPartType fix = SmsPartType.Fix, sum = SmsPartType.Sum, place = SmsPartType.Place;
        String sms = "Paid 120.50 USD at SHOP";
        // The marks are given out of SMS order, yet the body follows the SMS order.
        assertEquals(SmsTestBase.fix("Paid ") + "<-- sum -->" + SmsTestBase.fix(" USD at ") + "<-- place -->",
                marked(sms, new Category("SMS", null, 0, 0), "120.50", sum, " USD at ", fix, "Paid ", fix, "SHOP", place)
                        .createTemplateBody(new Category("SMS", null, 0, 0), FlowType.Expense));
        // Built with the category Food, the place keeps SHOP between begin and end markers. No
        // fixed text was marked between the sum and the place, so nothing stands between them.
        assertEquals(SmsTestBase.fix("Paid ") + "<-- sum -->" + "<-- place begin -->SHOP<-- place end -->",
                marked(sms, null, "Paid ", fix, "120.50", sum, "SHOP", place).createTemplateBody(new Category("Food", null, 0, 0), FlowType.Expense));

        // "Paid 120.50 USD" overlaps the sum block and replaces it, so the body holds only fixed
        // parts and testTemplate refuses it for having no sum.
        BlocksTemplate replaced = marked(sms, null, "120.50", sum, "Paid 120.50 USD", fix, " at ", fix);
        assertEquals(SmsTestBase.fix("Paid 120.50 USD") + SmsTestBase.fix(" at "), replaced.createTemplateBody(null, FlowType.Expense));
        assertEquals("Mark the sum in the template.", refusal(replaced, "Visa", FlowType.Expense, null, "n"));
    }
}
