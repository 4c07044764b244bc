/*
 * First-run setup of the app password and a recovery question. onCreate goes straight to
 * CalculatorActivity when the stored setpass value is "true". Otherwise the create button checks
 * the two password entries and, when they match, disables itself and reveals the question section.
 * The save button then checks the question and answer, writes setpass, question, answer and mpass
 * in one commit, and opens the calculator. The password that save stores is the one held from the
 * create step.
 */
package belriza.privacycalculator.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.PrefsStore;

import java.util.HashMap;

public class SetPasswordActivity extends AppCompatActivity {
    LinearLayout headerLayout, header2Layout;
    EditText passwordField, repeatPasswordField, questionField, answerField;
    Button createButton, saveButton;
    TextView questionLabel;
    String password, repeatPassword, question, answer;
    PrefsStore prefs;

    /**
     * When an EditText has focus and a window token, the keyboard is hidden through that token;
     * otherwise the window's soft input mode is set to keep it hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null && view.getWindowToken() != null
                && EditText.class.isAssignableFrom(view.getClass())) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        prefs = new PrefsStore(getApplicationContext());
        try {
            // A missing setpass entry makes equals throw on null, and the catch lets setup go on
            // as a first run.
            HashMap<String, String> user = prefs.getSecuritySettings();
            String setPassword = user.get("setpass");
            if (setPassword.equals("true")) {
                Intent calculatorIntent = new Intent(this, CalculatorActivity.class);
                startActivity(calculatorIntent);
                // finish() does not end onCreate, so the view setup below still runs before the
                // activity closes.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        headerLayout = findViewById(R.id.ll_header);
        header2Layout = findViewById(R.id.l2_header);
        passwordField = findViewById(R.id.edtPassword);
        repeatPasswordField = findViewById(R.id.edtRepeatPassword);
        questionField = findViewById(R.id.edtQuestion);
        answerField = findViewById(R.id.edtAnswer);
        questionLabel = findViewById(R.id.tvQuestion);
        createButton = findViewById(R.id.btnCreate);
        saveButton = findViewById(R.id.btnSave);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch below assigns focusView, so the requestFocus at the end always has
                // a target.
                EditText focusView = null;
                password = passwordField.getText().toString().trim();
                repeatPassword = repeatPasswordField.getText().toString().trim();
                // Both entries are trimmed first, so spaces alone count as empty and leading or
                // trailing spaces never become part of the password.
                if (password.length() <= 0) {
                    passwordField.setError("Enter New Password");
                    focusView = passwordField;
                } else if (repeatPassword.length() <= 0) {
                    repeatPasswordField.setError("Enter Repeat Password");
                    focusView = repeatPasswordField;
                } else if (!password.equals(repeatPassword)) {
                    repeatPasswordField.setError("Mis-Match Password");
                    focusView = repeatPasswordField;
                } else {
                    // With create disabled, password keeps the value accepted here even if the
                    // field is edited later, and save stores that value.
                    createButton.setEnabled(false);
                    header2Layout.setVisibility(View.VISIBLE);
                    hideKeyboard(SetPasswordActivity.this);
                    focusView = questionField;
                }
                focusView.requestFocus();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question = questionField.getText().toString().trim();
                answer = answerField.getText().toString().trim();
                // Question and answer are trimmed as well, matching the trimmed answer the
                // recovery screen compares against.
                if (question.length() <= 0) {
                    questionField.setError("Enter Security Question");
                    questionField.requestFocus();
                } else if (answer.length() <= 0) {
                    answerField.setError("Enter Security Answer");
                    answerField.requestFocus();
                } else {
                    // store the password together with the recovery question and answer
                    prefs.editor.putString("setpass", "true");
                    prefs.editor.putString("question", question);
                    prefs.editor.putString("answer", answer);
                    prefs.editor.putString("mpass", password);
                    // One commit writes all four entries before the calculator opens; setpass
                    // "true" makes the next launch skip this screen.
                    prefs.editor.commit();
                    Intent mainIntent = new Intent(SetPasswordActivity.this, CalculatorActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });


    }

}
