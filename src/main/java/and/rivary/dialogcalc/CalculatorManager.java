/*
 * Opens a CalculatorDialog through the given fragment manager, first presetting it with the number
 * typed in an EditText and hiding its title on short screens.
 */
package and.rivary.dialogcalc;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.EditText;

public class CalculatorManager {
	Activity activity;
	FragmentManager fragmentManager;
	
	public CalculatorManager(Activity activity, FragmentManager fragmentManager){
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}
	
	public void showCalculatorDialog(CalculatorDialog calculatorDialog, EditText initialNumberProvider){		
		if (calculatorDialog == null) {
			calculatorDialog = new CalculatorDialog();
		}
		
		setInitialNumber(calculatorDialog, initialNumberProvider);		
        hideCalcTitle(calculatorDialog);
		calculatorDialog.show(fragmentManager, "calc_dialog");
	}

	private void setInitialNumber(CalculatorDialog calculatorDialog, EditText initialNumberProvider){
		// Accepts a comma as decimal separator, so "12,5" parses as 12.5. Text that still fails to
		// parse is only logged, and the dialog keeps its previous or saved equation.
		String sum = initialNumberProvider.getText().toString().replace(",", ".");
		try {
			double initialSum = Double.parseDouble(sum);
			calculatorDialog.noNeedToRestoreDataEveryTime();
			calculatorDialog.setInitialNumber(initialSum);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}
	
	private void hideCalcTitle(CalculatorDialog calculatorDialog){
		try
		{
			int height = activity.getWindowManager().getDefaultDisplay().getHeight();

	        // Screens 320 pixels tall or less drop the dialog title. Any NullPointerException
	        // along this chain, such as when no dialog has been created yet, is caught and only
	        // logged.
	        if (height <= 320){
	           calculatorDialog.getDialog().getWindow().requestFeature (Window.FEATURE_NO_TITLE) ;//disable title
	        }
		}
		catch(NullPointerException ex){
			ex.printStackTrace();
		}
	}
}
