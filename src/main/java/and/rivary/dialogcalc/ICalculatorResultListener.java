/*
 * Receives the number CalculatorDialog sends when enter total is pressed.
 */
package and.rivary.dialogcalc;

import java.io.Serializable;

public interface ICalculatorResultListener extends Serializable {
	void setCalculatedResult(double result);
}
