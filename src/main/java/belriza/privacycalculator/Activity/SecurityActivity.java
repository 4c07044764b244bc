/*
 * Password recovery screen: it loads the stored question, answer and password from PrefsStore,
 * shows the question, and reveals the password when the typed answer matches. The answer is
 * trimmed and compared ignoring case.
 */
package belriza.privacycalculator.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.PrefsStore;

import java.util.HashMap;

public class SecurityActivity extends AppCompatActivity {
    ImageView backButton;
    EditText questionField;
    EditText answerField;
    TextView passwordView;
    Button showButton;
    PrefsStore prefs;
    String question, answer, password;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        backButton = findViewById(R.id.ivback);
        questionField = findViewById(R.id.edtQuestion);
        answerField = findViewById(R.id.edtAnswer);
        passwordView = findViewById(R.id.tvPassword);
        showButton = findViewById(R.id.btnShow);
        prefs = new PrefsStore(getApplicationContext());
        try {
            // If reading the settings throws, the three strings stay null, the question field
            // keeps its layout text, and any non-empty answer is reported wrong because
            // equalsIgnoreCase(null) is false.
            HashMap<String, String> user = prefs.getSecuritySettings();
            question = user.get("question");
            answer = user.get("answer");
            password = user.get("mpass");
            // The stored question is shown with a question mark added, e.g. 'First pet' becomes
            // 'First pet?'.
            questionField.setText(question + "?");
        } catch (Exception e) {
            e.printStackTrace();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer1 = answerField.getText().toString().trim();
                // Whitespace-only input counts as empty because of the trim above.
                if (TextUtils.isEmpty(answer1)) {
                    answerField.setError("Answer is required");
                    answerField.requestFocus();
                } else if (answer1.equalsIgnoreCase(answer)) {
                    passwordView.setVisibility(View.VISIBLE);
                    passwordView.setText("Your Password : " + password);
                } else {
                    answerField.setError("Answer is Wrong");
                    answerField.requestFocus();
                }
            }
        });
    }

}
