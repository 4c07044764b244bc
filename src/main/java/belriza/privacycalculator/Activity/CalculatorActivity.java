/*
 * Runs a calculator screen that is also the way into a hidden locker. Each key press goes to
 * onClick, which echoes typed digits into the result view and forwards every key to a
 * CalculatorEngine; the engine is built with this activity as its view and reports back through
 * setResult, setFormula and showInvalidExpression. The percent key doubles as an unlock check: it
 * compares a four-character entry with the stored password and can open the home or security
 * screen. readSecuritySettings loads the stored values from PrefsStore in onCreate and again in
 * every onResume, before the percent key or the startup hint uses them.
 */
package belriza.privacycalculator.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import calculator.CalculatorContract;
import calculator.CalculatorEngine;
import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance is both the click listener for every keypad button and the view the engine reports
 * to, so it owns the keypad, the two text views and the engine.
 */
public class CalculatorActivity extends AppCompatActivity implements View.OnClickListener,CalculatorContract.CalculatorView {

    private Button button0,
            button1,
            button2,
            button3,
            button4,
            button5,
            button6,
            button7,
            button8,
            button9,
            divideButton,
            multiplyButton,
            plusButton,
            minusButton,
            decimalButton,
            equalsButton,clearAllButton,cancelButton,percentButton;
    /**
     * Shows the expression as the engine reports it through setFormula; the equals and percent
     * handlers read its trimmed text.
     */
    private TextView formulaView;
    /**
     * Holds either the digits echoed by onClick or the engine's result; the percent key reads it
     * as the candidate password.
     */
    private TextView resultView;
    private CalculatorEngine engine;
    /**
     * Simple class name, used as the log tag.
     */
    String tag = this.getClass().getSimpleName();

    /**
     * Chooses which echo string a digit extends: false extends currentInput, true extends
     * secondInput. The operator keys and the percent key set it to true.
     */
    Boolean afterOperator = false;
    /**
     * Copies of the stored security settings, refreshed by readSecuritySettings; each is null when
     * its key is missing from the returned map.
     */
    String enteredPassword,passwordSet,masterPassword,showDialogFlag,securityQuestion,securityAnswer;
    PrefsStore preferences;
    private TextView passwordTypeView;
    String buffer = "";
    /**
     * Digits of the operand being typed, kept only for display in resultView while the engine
     * keeps the whole expression. The operator, clear, percent and equals keys empty both strings.
     */
    String currentInput ="";
    String secondInput ="";

    /**
     * Runtime permissions the percent key requests, with request code 159, when no password is set
     * and this list is not empty.
     */
    private List<String> permissions = new ArrayList<>();

    /**
     * Called by the engine to show a result, replacing any digits echoed by onClick.
     */
    @Override
    public final void setResult(String result) {
        resultView.setText(result);
    }

    /**
     * Called by the engine with the current expression text.
     */
    @Override
    public final void setFormula(String formula) {
        formulaView.setText(formula);
    }

    /**
     * The engine's signal for an expression it cannot evaluate; it is shown as a long toast.
     */
    @Override
    public final void showInvalidExpression() {
        Toast.makeText(this, getString(R.string.invalid_expression_message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the pressed view; an id with no case does nothing.
        switch (view.getId()) {
            case R.id.btn_0:
                // Each digit key takes the same three steps: append the digit to the echo string
                // that afterOperator selects, show that string, then send the same digit to the
                // engine. For example 1, 2, +, 3 shows 1, then 12, then 3 after the plus, while
                // the engine holds the whole expression.
                if(afterOperator){
                    secondInput =secondInput+ getString(R.string.zero);
                    resultView.setText(secondInput);
                }else {
                    currentInput =currentInput+ getString(R.string.zero);
                    resultView.setText(currentInput);
                }

                // The engine receives every digit, whichever echo string was extended.
                engine.addInput(getString(R.string.zero));
                break;
            case R.id.btn_1:
                if(afterOperator){
                    secondInput+=getString(R.string.one);
                    resultView.setText(secondInput);
                }else{
                    currentInput =currentInput+ getString(R.string.one);
                    resultView.setText(currentInput);
                }
                engine.addInput(getString(R.string.one));
                break;
            case R.id.btn_2:
                if(afterOperator){
                    secondInput+= getString(R.string.two);
                    resultView.setText(secondInput);
                }else {
                    currentInput =currentInput+getString(R.string.two);
                    resultView.setText(currentInput);
                }
                engine.addInput(getString(R.string.two));
                break;
            case R.id.btn_3:
                if(afterOperator){
                    secondInput+=  getString(R.string.three);
                    resultView.setText(secondInput);
                }else {
                    currentInput =currentInput+ getString(R.string.three);
                    resultView.setText(currentInput);
                }
                engine.addInput(getString(R.string.three));
                break;
            case R.id.btn_4:
                if(afterOperator){
                    secondInput+=  getString(R.string.four);
                    resultView.setText(secondInput);
                }else {
                    currentInput = currentInput+getString(R.string.four);
                    resultView.setText(currentInput);
                }
                engine.addInput(getString(R.string.four));
                break;
            case R.id.btn_5:
                if(afterOperator){
                    secondInput+=  getString(R.string.five);
                    resultView.setText(secondInput);
                }else {
                    currentInput = currentInput+getString(R.string.five);
                    resultView.setText(currentInput);
                }
                engine.addInput(getString(R.string.five));
                break;
            case R.id.btn_6:
                if(afterOperator){
                    secondInput+=  getString(R.string.six);
                    resultView.setText(secondInput);
                }else {
                    currentInput = currentInput+getString(R.string.six);
                    resultView.setText(currentInput);
                }

                engine.addInput(getString(R.string.six));
                break;
            case R.id.btn_7:
                if(afterOperator){
                    secondInput+=  getString(R.string.seven);
                    resultView.setText(secondInput);
                }else {
                    currentInput =currentInput+ getString(R.string.seven);
                    resultView.setText(currentInput);
                }
                engine.addInput(getString(R.string.seven));
                break;
            case R.id.btn_8:
                if(afterOperator){
                    secondInput+=  getString(R.string.eight);
                    resultView.setText(secondInput);
                }else {
                    currentInput = currentInput+getString(R.string.eight);
                    resultView.setText(currentInput);
                }

                engine.addInput(getString(R.string.eight));
                break;
            case R.id.btn_9:
                if(afterOperator){
                    secondInput+=  getString(R.string.nine);
                    resultView.setText(secondInput);
                }else {
                    currentInput =currentInput+ getString(R.string.nine);
                    resultView.setText(currentInput);
                }

                engine.addInput(getString(R.string.nine));
                break;
            case R.id.btn_cancel:

                // Builds an untitled dialog that back presses and outside taps cannot dismiss, so
                // only the OK button closes it.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_openlocker);
                dialog.setCancelable(false);

                TextView text0 = (TextView) dialog.findViewById(R.id.tvtext);
                TextView text1 = (TextView) dialog.findViewById(R.id.tvforgot);
                Button btnDone = (Button) dialog.findViewById(R.id.btnOk);

                // On API 24 and above fromHtml takes a mode flag; older versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text0.setText(Html.fromHtml(getResources().getString(R.string.openlocker0) +
                            getResources().getString(R.string.openlocker1) +
                            getResources().getString(R.string.openlocker2), Html.FROM_HTML_MODE_COMPACT));

                    text1.setText(Html.fromHtml("" + getResources().getString(R.string.forgot), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    text0.setText(Html.fromHtml(getResources().getString(R.string.openlocker0) +
                            getResources().getString(R.string.openlocker1) +
                            getResources().getString(R.string.openlocker2)));
                    text1.setText(Html.fromHtml("" + getResources().getString(R.string.forgot)));
                }
                // The forgot link opens the security screen in forgot-password mode and leaves the
                // dialog open.
                text1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(CalculatorActivity.this, SecurityActivity.class);
                        mIntent.putExtra("fromWhere", "forgotPass");
                        startActivity(mIntent);

                    }
                });
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();


                break;


            case R.id.btn_plus:
                // Each operator key starts a new operand: later digits go to secondInput and both
                // echo strings restart empty. resultView keeps the last operand until a digit or
                // the engine replaces it.
                afterOperator = true;
                currentInput ="";
                secondInput="";
                engine.addInput(getString(R.string.plus));
                break;
            case R.id.btn_minus:
                afterOperator = true;
                currentInput ="";
                secondInput="";
                engine.addInput(getString(R.string.minus));
                break;
            case R.id.btn_multiply:
                afterOperator = true;
                currentInput ="";
                secondInput="";
                engine.addInput(getString(R.string.multiply_expression));
                break;
            case R.id.btn_divide:
                afterOperator = true;
                currentInput ="";
                secondInput="";
                engine.addInput(getString(R.string.divide_operator));
                break;
            case R.id.btn_clearAll:
                // Empties both echo strings and the engine's expression; afterOperator keeps its
                // value.
                currentInput = "";
                secondInput="";
                engine.clear();
                break;
            case R.id.btn_percent:
                // The echo strings are reset, but resultView still shows the last text, and that
                // text is read next as the entered password.
                afterOperator = true;
                currentInput ="";
                secondInput="";
                enteredPassword = resultView.getText().toString().trim();
                Log.e(tag, "onClick: length:: " + enteredPassword.length());

                try {
                    // a four-digit entry followed by % is checked as the locker password
                    if (formulaView.getText().toString().trim().length() != 4) {
                        if (!enteredPassword.isEmpty()) {
                            engine.addInput(getString(R.string.percentage));
                            engine.evaluate();
                        }
                    } else if (enteredPassword.length() != 4) {
                        if (!enteredPassword.isEmpty()) {
                            engine.addInput(getString(R.string.percentage));
                            engine.evaluate();
                        }
                    } else if (passwordSet.equals("true")) {
                        // The match ignores case. The engine and echo strings are cleared before
                        // leaving, so the engine no longer holds the entry when the user comes
                        // back to this activity, which stays in the back stack.
                        if ((enteredPassword.equalsIgnoreCase(masterPassword))) {
                            currentInput = "";
                            secondInput = "";
                            engine.clear();
                            startActivity(new Intent(CalculatorActivity.this, HomeActivity.class));
                        } else if (enteredPassword.equalsIgnoreCase("0000")) {
                            currentInput = "";
                            secondInput = "";
                            engine.clear();
                            Intent mIntent = new Intent(CalculatorActivity.this, SecurityActivity.class);
                            mIntent.putExtra("fromWhere", "forgotPass");
                            startActivity(mIntent);
                        } else {
                            Log.e("TAG:: ", "btn_percent: else");
                            if (!enteredPassword.isEmpty()) {
                                engine.addInput(getString(R.string.percentage));
                                engine.evaluate();
                            }
                        }
                    } else if (!permissions.isEmpty()) {
                        ActivityCompat.requestPermissions(CalculatorActivity.this, permissions.toArray(new String[permissions.size()]), 159);
                    } else { // no password set: a percent
                        engine.addInput(getString(R.string.percentage));
                        engine.evaluate();
                    }
                } catch (ArithmeticException e) { // a percent of a zero divisor
                    resultView.setText("Can't divide by 0");
                }
                break;
            case R.id.btn_decimal:
                // Only the engine receives the separator; the echo strings do not, so resultView
                // shows no separator until the engine reports.
                engine.addInput(getString(R.string.comma_expression));
                break;
            case R.id.btn_equals:
                try {

                    // rejects a division by zero, also written as 0.0000 and the like
                    Pattern mPatten = Pattern.compile(".*\\/0+([^.0-9]|$|\\.0*([^0-9]|$)).*");
                    Matcher mMacher = mPatten.matcher(formulaView.getText().toString().trim());

                    if (mMacher.matches()) {
                        Toast.makeText(this, "Invalid Expression.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The echo strings restart so that the next digit begins a new number.
                        currentInput ="";
                        secondInput="";
                        engine.evaluate();
                    }


                } catch (ArithmeticException e) {
                    // Only an exception whose message equals Division by zero, ignoring case,
                    // changes the display; any other arithmetic error is only logged.
                    if (e.getMessage().equalsIgnoreCase("Division by zero")) {
                        resultView.setText("Can't divide by 0");
                    }
                    Log.e(tag, "onResult: " + e.getMessage());
                }
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);



        // The store must exist before readSecuritySettings, which reads from it.
        preferences = new PrefsStore(getApplicationContext());


        // Loaded before the views because the startup hint below depends on showDialogFlag.
        readSecuritySettings();

        button0 = (Button) findViewById(R.id.btn_0);
        button1 = (Button) findViewById(R.id.btn_1);
        button2 = (Button) findViewById(R.id.btn_2);
        button3 = (Button) findViewById(R.id.btn_3);
        button4 = (Button) findViewById(R.id.btn_4);
        button5 = (Button) findViewById(R.id.btn_5);
        button6 = (Button) findViewById(R.id.btn_6);
        button7 = (Button) findViewById(R.id.btn_7);
        button8 = (Button) findViewById(R.id.btn_8);
        button9 = (Button) findViewById(R.id.btn_9);
        divideButton = (Button) findViewById(R.id.btn_divide);
        multiplyButton = (Button) findViewById(R.id.btn_multiply);
        minusButton = (Button) findViewById(R.id.btn_minus);
        plusButton = (Button) findViewById(R.id.btn_plus);
        decimalButton = (Button) findViewById(R.id.btn_decimal);
        percentButton = (Button) findViewById(R.id.btn_percent);
        equalsButton = (Button) findViewById(R.id.btn_equals);
        clearAllButton = (Button) findViewById(R.id.btn_clearAll);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        formulaView = (TextView) findViewById(R.id.tv_formula);
        resultView = (TextView) findViewById(R.id.tv_result);
        passwordTypeView = (TextView) findViewById(R.id.tv_passwordType);
        // Created after all views are found, since the engine reports back through setResult and
        // setFormula, which write to those views.
        engine = new CalculatorEngine(this);

        // One listener, this activity, handles every key; onClick tells the keys apart by view id.
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        divideButton.setOnClickListener(this);
        multiplyButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        decimalButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        equalsButton.setOnClickListener(this);
        percentButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        enteredPassword = resultView.getText().toString();
        Log.e("--dshow",""+showDialogFlag);

        // A stored DSHOW value of false, compared ignoring case, shows a hint on how to open the
        // locker.
        if (showDialogFlag.equalsIgnoreCase("false")) {

            Toast.makeText(CalculatorActivity.this, "Enter or Calculate password to open Locker", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        readSecuritySettings(); // a password changed in the vault counts when the calculator is back in front
    }

    /**
     * Copies the five security values from the store's map into fields. onCreate and onResume both
     * call it, so the percent key compares against the latest stored password each time the screen
     * returns.
     */
    private void readSecuritySettings() {
        HashMap<String, String> hashMap = preferences.getSecuritySettings();
        passwordSet = hashMap.get("setpass");
        masterPassword = hashMap.get("mpass");
        showDialogFlag = hashMap.get("DSHOW");
        securityQuestion = hashMap.get("question");
        securityAnswer = hashMap.get("answer");
    }
}
