/*
 * Shows a form for one credential entry and saves it as a `.ctxt` text file named after its title,
 * in the app's hidden `.files` folder on external storage. When `AppState.editExisting` is set,
 * `onCreate` takes the file path from the "file" intent extra. It fills the title from the file
 * name and the other fields from the file's "@#"-separated content. `onClick` validates the
 * fields, writes the file, deletes the old file if the title changed, sets `AppState.listChanged`
 * and returns to `CredentialsActivity`. `fileTitle` and `filePath` carry the loaded entry's
 * identity from `onCreate` to `onClick`.
 */
package belriza.privacycalculator.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import belriza.privacycalculator.R;
import belriza.privacycalculator.Utility.AppState;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateCredentialsActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView backButton,doneButton;
    EditText titleEdit,websiteEdit,usernameEdit,passwordEdit,noteEdit;

    Intent intent;
    /**
     * `fileTitle` stays empty for a new entry; `onClick` relies on that to tell a new entry from
     * an edit and to skip deleting an old file.
     */
    String filePath, fileTitle="";
    String directoryPath;
    String fileContent="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createcredentials);

        backButton=(ImageView)findViewById(R.id.ivback);
        doneButton=(ImageView)findViewById(R.id.ivdone);
        titleEdit=(EditText)findViewById(R.id.edttitle);
        websiteEdit=(EditText)findViewById(R.id.edtwebsite);
        usernameEdit=(EditText)findViewById(R.id.edtusername);
        passwordEdit=(EditText)findViewById(R.id.edtpassword);
        noteEdit=(EditText)findViewById(R.id.edtnote);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        if (AppState.editExisting) {
            intent = getIntent();
            filePath = intent.getStringExtra("file"); //getting file path

            try {
                // Example: ".../.files/bank.ctxt" gives "bank.ctxt", then "bank". "a.b.ctxt"
                // becomes "a.b" because the cut is at the last dot, and a name whose first dot is
                // at index 0 keeps its extension.
                fileTitle = filePath.substring(filePath.lastIndexOf("/") + 1); //getting file title from file path
                if (fileTitle.indexOf(".") > 0) {
                    fileTitle = fileTitle.substring(0, fileTitle.lastIndexOf("."));  //getting title without extension
                }
                titleEdit.setText(fileTitle); //setting to edittext

                //reading file content
                String name=filePath;
                try {
                    File fl = new File(name);
                    FileInputStream fis = new FileInputStream(fl);
                    // Get the object of DataInputStream
                    DataInputStream in = new DataInputStream(fis);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String strLine;
                    try {
                        while ((strLine = br.readLine()) != null) {
                            // Rejoins lines with `\n` between them so multi-line fields read back
                            // with their inner line breaks.
                            fileContent += (fileContent.isEmpty() ? "" : "\n") + strLine; //keeping the line breaks
                        }
                    } finally {
                        in.close();
                    }

                    //pattern to match number of occurrances
                    String input = fileContent;
                    // Counts separators to decide whether a note was stored; `quote` makes "@#"
                    // match literally. For "site@#bob@#pw@#hi" the count is 3, so four fields are
                    // read.
                    String patternString = Pattern.quote("@#");
                    Pattern pattern = Pattern.compile(patternString);
                    Matcher matcher = pattern.matcher(input);

                    int count = 0;
                    while (matcher.find()) {
                        count++;
                    }

                    // Content with fewer than two separators makes an index lookup throw here,
                    // before any `setText`. The outer catch then logs it, leaving only the title
                    // filled.
                    String website = fileContent.split("@#")[0];
                    String username = fileContent.split("@#")[1];
                    String password = fileContent.split("@#")[2];
                    websiteEdit.setText(website);
                    usernameEdit.setText(username);
                    passwordEdit.setText(password);

                    if(count==3) { //if file has 4 values(website,username,password,note)
                        String note = fileContent.split("@#")[3];
                        noteEdit.setText(note);
                    }
                }catch (IOException e) {//Catch exception if any
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivback:
                onBackPressed();
            break;

            case R.id.ivdone: //click on done

                // Trimming makes a field of only spaces count as empty, so it is rejected below;
                // the note is the only optional field.
                String title=titleEdit.getText().toString().trim();
                String website=websiteEdit.getText().toString().trim();
                String username=usernameEdit.getText().toString().trim();
                String password=passwordEdit.getText().toString().trim();
                String note=noteEdit.getText().toString().trim();

                // Checks run in the order title, website, username, password, and only the first
                // empty field gets the error and focus.
                if (TextUtils.isEmpty(title)) { //check if title is empty
                    titleEdit.setError("Title is required");
                    titleEdit.requestFocus();
                    return;
                }else if (TextUtils.isEmpty(website)) { //check if website is empty
                    websiteEdit.setError("Website is required");
                    websiteEdit.requestFocus();
                    return;
                }else if (TextUtils.isEmpty(username)) { //check if username is empty
                    usernameEdit.setError("Username is required");
                    usernameEdit.requestFocus();
                    return;
                }else if (TextUtils.isEmpty(password)) { //check if password is empty
                    passwordEdit.setError("Password is required");
                    passwordEdit.requestFocus();
                    return;
                } else {
                    try {
                        File file,file0,file1,file2;
                        // Builds the stored form, for example "site@#bob@#pw@#" when the note is
                        // empty; `onCreate` splits on the same separator to read it back.
                        String s = website + "@#" + username + "@#" + password + "@#" +note;
                        // Creates each missing level of `Android/data/<package>/.files/`;
                        // `CredentialsActivity` lists this same folder, so the two paths must stay
                        // in step.
                        file0 = new File(Environment.getExternalStorageDirectory() + "/Android/data/" );
                        if (!file0.exists())
                            file0.mkdir();

                        file1 = new File(file0.toString() + "/" + getPackageName() + "/");
                        if (!file1.exists())
                            file1.mkdirs();

                        file2 = new File(file1.toString()+"/.files/");
                        if (!file2.exists())
                            file2.mkdirs();

                        directoryPath=file2.toString();
                        file = new File(directoryPath, title+".ctxt");  // Providing file path to the file
                        // An existing file is refused unless it belongs to the entry being edited,
                        // so neither a new entry nor a rename can overwrite another entry with the
                        // same title.
                        if (file.exists() && !title.equals(fileTitle)) {
                            Toast.makeText(this, "Please change title", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        FileOutputStream fop = null;
                        fop = new FileOutputStream(file);
                        try {
                            fop.write(s.getBytes());  //converting string to byte array
                        } finally {
                            fop.close();
                        }
                        // Runs only after the new file is written, so a failed write leaves the
                        // old file in place; an empty `fileTitle` means a new entry with nothing
                        // to delete.
                        if (!TextUtils.isEmpty(fileTitle) && !title.equals(fileTitle)) { //if the entry was renamed delete the file with the old title
                            new File(filePath).delete();
                        }

                        //redirecting to another page...
                        Intent in=new Intent(CreateCredentialsActivity.this,CredentialsActivity.class);
                        // `listChanged` is read by `CredentialsActivity`, and `CLEAR_TOP` removes
                        // activities above an existing `CredentialsActivity` in the back stack
                        // before it is shown.
                        AppState.listChanged = true;
                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Credentials not saved", Toast.LENGTH_SHORT).show();
                    }
                }
            break;
        }
    }
}
