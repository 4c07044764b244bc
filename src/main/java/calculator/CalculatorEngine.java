package calculator;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Keeps the typed formula and computes it: * and / before + and -, decimals, % as a postfix
 * percent and - as a sign where a number starts.
 */
public final class CalculatorEngine {

    private static final String OPERATORS = "+-*/";

    private final CalculatorContract.CalculatorView view;
    private String formula = "";

    public CalculatorEngine(CalculatorContract.CalculatorView view) {
        this.view = view;
    }

    public void addInput(String input) {
        formula += input;
        view.setFormula(formula);
    }

    public void clear() {
        formula = "";
        view.setFormula(formula);
        view.setResult(formula);
    }

    /**
     * Shows the value and makes it the new formula, so that the next input goes on from it. A
     * formula that can't be computed changes nothing.
     *
     * @throws ArithmeticException "Division by zero"
     */
    public void evaluate() {
        BigDecimal value = compute(formula);
        if (value == null) {
            view.showInvalidExpression();
            return;
        }
        formula = value.stripTrailingZeros().toPlainString();
        view.setResult(formula);
        view.setFormula(formula);
    }

    /**
     * Returns null for an empty formula, a missing or malformed number, or a stray character.
     */
    private static BigDecimal compute(String text) {
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal term = null;
        char operator = '+';
        int i = 0;
        while (true) {
            int start = i;
            if (i < text.length() && text.charAt(i) == '-') {
                i++;
            }
            while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                i++;
            }
            BigDecimal number;
            try {
                number = new BigDecimal(text.substring(start, i));
            } catch (NumberFormatException e) {
                return null;
            }
            while (i < text.length() && text.charAt(i) == '%') {
                number = number.movePointLeft(2);
                i++;
            }
            if (operator == '*') {
                term = term.multiply(number);
            } else if (operator == '/') {
                if (number.signum() == 0) {
                    throw new ArithmeticException("Division by zero");
                }
                term = term.divide(number, MathContext.DECIMAL64);
            } else {
                if (term != null) {
                    sum = sum.add(term);
                }
                term = operator == '-' ? number.negate() : number;
            }
            if (i == text.length()) {
                return sum.add(term);
            }
            operator = text.charAt(i++);
            if (OPERATORS.indexOf(operator) < 0) {
                return null;
            }
        }
    }
}
