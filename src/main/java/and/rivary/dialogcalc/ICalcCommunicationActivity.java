/*
 * Combines receiving a calculator result with registering and unregistering other result
 * listeners.
 */
package and.rivary.dialogcalc;

public interface ICalcCommunicationActivity extends ICalculatorResultListener {
	public void registerCalcResultListener(ICalculatorResultListener listener);
	public void unregisterCalcResultListener(ICalculatorResultListener listener);
}
