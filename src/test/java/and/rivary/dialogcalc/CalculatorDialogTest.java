/*
 * Opens the calculator dialog through CalculatorManager for a field holding "12,5". It presses
 * keys on the dialog's own views under Robolectric. It then checks both the display text and the
 * number that reaches the host activity through ICalculatorResultListener.
 */
package and.rivary.dialogcalc;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galdatia.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalculatorDialogTest {

    /**
     * The host is also the result listener. result is a boxed Double, so it stays null until
     * setCalculatedResult is called.
     */
    public static class HostActivity extends FragmentActivity implements ICalculatorResultListener {
        Double result;

        @Override
        public void setCalculatedResult(double result) {
            this.result = result;
        }
    }

    @Test
    public void keyPressesGiveTheResultToTheListener() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        EditText sum = new EditText(activity);
        sum.setText("12,5");
        // The dialog takes its starting value from the EditText passed last.
        new CalculatorManager(activity, activity.getSupportFragmentManager()).showCalculatorDialog(null, sum);
        // The dialog fragment appears only after the pending transaction runs, so
        // findFragmentByTag and getView need this call first.
        activity.getSupportFragmentManager().executePendingTransactions();
        CalculatorDialog dialog = (CalculatorDialog) activity.getSupportFragmentManager().findFragmentByTag("calc_dialog");
        View view = dialog.getView();
        EditText display = (EditText) view.findViewById(R.id.editText1);
        // The comma of "12,5" reaches the display as a point.
        assertEquals("12.5", display.getText().toString());

        for (int id : new int[]{R.id.multiply, R.id.leftbrack, R.id.two, R.id.addition, R.id.two, R.id.rightbrack}) {
            view.findViewById(id).performClick();
        }
        assertEquals("12.5*(2+2)", display.getText().toString());
        view.findViewById(R.id.equals).performClick();
        // 12.5*(2+2) = 12.5*4 = 50, and the whole result is shown without a ".0".
        assertEquals("50", display.getText().toString());
        view.findViewById(R.id.subtract).performClick();
        view.findViewById(R.id.one).performClick();
        // With "50-1" on the display, enter_total hands 49 to the listener. That delivery is seen
        // only after the main looper is run to idle.
        view.findViewById(R.id.enter_total).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(49.0, activity.result, 0);
    }
}
