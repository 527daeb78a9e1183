/*
 * Operator lexeme for one arithmetic operation; its text comes from ArithmeticTypeResolver, and it
 * keeps the enum type.
 */
package and.rivary.dialogcalc.core;

public class ArithmeticOperator extends Operator{
	ArithmeticOperatorType type;
	
	public ArithmeticOperator(ArithmeticOperatorType type){
		super(LexemeType.ArithmeticOperator, ArithmeticTypeResolver.resolve(type));
		this.type = type;
	}

	public ArithmeticOperatorType getType() {
		return type;
	}
}
