/*
 * Wraps an mXparser expression behind the calculator's own type.
 */
package calc;

/**
 * One calculator line, parsed and evaluated by mXparser in the current AngleMode.
 */
public class Expression {

    private final org.mariuszgromada.math.mxparser.Expression expression;

    public Expression(String formula) {
        expression = new org.mariuszgromada.math.mxparser.Expression(formula);
    }

    public boolean isValid() {
        // Checks the syntax only; a line that passes can still evaluate to NaN.
        return expression.checkSyntax();
    }

    /**
     * NaN when the line does not parse or has no value, e.g. "1/0".
     */
    public double evaluate() {
        // Uses the parser's global angle mode at the moment of the call, so AngleMode must be set
        // before trigonometric lines are evaluated.
        return expression.calculate();
    }

    public String getFormula() {
        return expression.getExpressionString();
    }
}
