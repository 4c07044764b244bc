/*
 * Lets the user replace the locker password after proving the old one. onCreate reads the stored
 * settings from PrefsStore, shows the saved question and answer, and wires the back and done
 * buttons. The done handler checks the three password fields in order and stops at the first
 * failure with an error on that field; on success it writes the new value under mpass and closes
 * the screen.
 */
package belriza.privacycalculator.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.PrefsStore;

import java.util.HashMap;

public class ChangePasswordActivity extends AppCompatActivity {

    ImageView backButton;
    EditText oldPasswordField, newPasswordField, confirmPasswordField, questionField, answerField;
    Button doneButton;
    PrefsStore preferences;
    String masterPassword, securityQuestion, securityAnswer, passwordSet;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        preferences = new PrefsStore(getApplicationContext());

        // A failure while loading is only printed. The fields then stay null, so the old-password
        // check below cannot pass, because equalsIgnoreCase returns false for null.
        try {
            HashMap<String, String> hashMap = preferences.getSecuritySettings();
            masterPassword = hashMap.get("mpass");
            securityQuestion = hashMap.get("question");
            securityAnswer = hashMap.get("answer");
            passwordSet = hashMap.get("setpass");


        } catch (Exception e) {
            e.printStackTrace();
        }

        backButton = (ImageView) findViewById(R.id.ivback);
        oldPasswordField = (EditText) findViewById(R.id.edtoldpwd);
        newPasswordField = (EditText) findViewById(R.id.edtnewpwd);
        confirmPasswordField = (EditText) findViewById(R.id.edtcpwd);
        doneButton = (Button) findViewById(R.id.btndone);
        questionField = (EditText) findViewById(R.id.edtques);
        answerField = (EditText) findViewById(R.id.edtans);

        // String concatenation turns a null question or answer into the text null instead of
        // throwing; the question also gets a question mark appended.
        questionField.setText(securityQuestion+"?");
        answerField.setText(""+securityAnswer);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The back arrow does the same as the system back key.
                onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String oldPass = oldPasswordField.getText().toString().trim();
                String newPass = newPasswordField.getText().toString().trim();
                String cpass = confirmPasswordField.getText().toString().trim();

                // Checks run in this order and each returns early: old password present, old
                // password equal to the stored one ignoring case, new password present,
                // confirmation present, new password equal to the confirmation ignoring case. For
                // example, old 1234 against stored 1234, with new 5678 and confirmation 5678,
                // reaches the save.
                if (TextUtils.isEmpty(oldPass)) {
                    oldPasswordField.setError("Old Password is required");
                    oldPasswordField.requestFocus();

                    return;
                }

                if (!oldPass.equalsIgnoreCase(masterPassword)) {

                    oldPasswordField.setError("Old Password mis-match");
                    oldPasswordField.requestFocus();

                    return;
                }

                if (TextUtils.isEmpty(newPass)) {
                    newPasswordField.setError("Password is required");
                    newPasswordField.requestFocus();

                    return;
                }


                if (TextUtils.isEmpty(cpass)) {
                    confirmPasswordField.setError("Confirm Password is required");
                    confirmPasswordField.requestFocus();

                    return;
                }

                if (!newPass.equalsIgnoreCase(cpass)) {
                    confirmPasswordField.setError("Password mis-match");
                    confirmPasswordField.requestFocus();

                    return;
                }


                // Only the mpass key is written, through the store's editor, and commit is called
                // before finish closes the screen; the question and answer fields are not saved
                // here.
                preferences.editor.putString("mpass", newPass);
                preferences.editor.commit();
                Toast.makeText(ChangePasswordActivity.this, "Password Change Successfully", Toast.LENGTH_SHORT).show();
                finish();

            }
        });


    }
}
