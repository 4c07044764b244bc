package calculator;

/**
 * What the calculator engine shows through its screen.
 */
public interface CalculatorContract {

    interface CalculatorView {
        void setResult(String result);

        void setFormula(String formula);

        void showInvalidExpression();
    }
}
