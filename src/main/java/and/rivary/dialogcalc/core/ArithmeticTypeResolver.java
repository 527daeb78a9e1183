/*
 * Maps each arithmetic operator type to its one-character symbol, which ArithmeticOperator uses as
 * its lexeme text.
 */
package and.rivary.dialogcalc.core;

public class ArithmeticTypeResolver {
	public static String resolve(ArithmeticOperatorType type){
		String result;
		switch (type) {
		case Plus:
			result = "+";
			break;
		case Minus:
			result = "-";
			break;
		case Divide:
			result = "/";
			break;
		case Multiply:
			result = "*";
			break;	

		default:
			throw new IllegalArgumentException("Wrong arithmetic operator");
		}
		return result;
	}
}
