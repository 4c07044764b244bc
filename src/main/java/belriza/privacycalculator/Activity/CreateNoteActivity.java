/*
 * Shows a title and description form for one note and saves the description as a `.txt` file named
 * after the title. The file goes in the same hidden `.files` folder on external storage that
 * credentials use. When `AppState.editExisting` is set, `onCreate` loads the path from the "file"
 * intent extra and shows the file name without its extension as the title and the file's text as
 * the description. `onClick` checks both fields, writes the file, deletes the old file on rename,
 * sets `AppState.listChanged` and opens `NotesActivity`. `fileTitle` and `filePath` link the
 * loaded note in `onCreate` to the save in `onClick`.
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

public class CreateNoteActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView backButton,doneButton;
    EditText titleEdit,descriptionEdit;

    Intent intent;
    /**
     * `fileTitle` is null until a note is loaded. `TextUtils.isEmpty` treats null as empty and
     * `equals` against null is false, so a new note is handled as having no saved title.
     */
    String filePath, fileTitle;
    String directoryPath;
    String fileContent="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createnote);

        backButton=(ImageView)findViewById(R.id.ivback);
        doneButton=(ImageView)findViewById(R.id.ivdone);
        titleEdit=(EditText)findViewById(R.id.edttitle);
        descriptionEdit=(EditText)findViewById(R.id.edtDesc);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        if(AppState.editExisting){
            intent=getIntent();
            filePath=intent.getStringExtra("file"); //getting file path

            try {
                fileTitle= filePath.substring(filePath.lastIndexOf("/")+1); //getting file title from file path

                if(fileTitle.indexOf(".") > 0) {
                    fileTitle = fileTitle.substring(0, fileTitle.lastIndexOf("."));  //getting title without extension
                }

                titleEdit.setText(fileTitle); //setting title to editview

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
                            // Joins lines with `\n` so the note's inner line breaks survive the
                            // round trip through `readLine`.
                            fileContent += (fileContent.isEmpty() ? "" : "\n") + strLine; //keeping the line breaks
                        }
                    } finally {
                        in.close();
                    }
                }catch (IOException e) {//Catch exception if any
                    e.printStackTrace();
                }
                // Also runs after a read failure, since the `IOException` is caught above, so the
                // description shows whatever was read, possibly an empty string.
                descriptionEdit.setText(""); //clear first
                descriptionEdit.setText(fileContent); //setting file content to editview

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivback:
                onBackPressed();
                break;

            case R.id.ivdone:

                String title=titleEdit.getText().toString().trim();
                // Trimming makes an all-space title or description count as empty; the saved
                // description also loses its leading and trailing blank lines.
                String desc=descriptionEdit.getText().toString().trim();

                //checking title field is empty or not
                if (TextUtils.isEmpty(title)) {
                    titleEdit.setError("Title is required");
                    titleEdit.requestFocus();
                    return;
                } else {
                    //checking description field is empty or not
                    if (TextUtils.isEmpty(desc)) {
                        descriptionEdit.setError("Description is required");
                        descriptionEdit.requestFocus();
                        return;
                    }else{
                        FileOutputStream fop = null;
                        try {
                            File file,file0,file1,file2;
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
                            file = new File(directoryPath, title+".txt");
                            // Providing file path to the file
                            if (file.exists() && !title.equals(fileTitle)) {
                                Toast.makeText(this, "Please change title", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            fop = new FileOutputStream(file);
                            try {
                                // The file holds only the description text with no separators, so
                                // `onCreate` shows the whole file as the description.
                                fop.write(desc.getBytes());  //converting description to byte array
                            } finally {
                                fop.close();
                            }
                            // Deletion follows the successful write, so the old file survives if
                            // writing throws; a null or empty `fileTitle` means there is no old
                            // file.
                            if (!TextUtils.isEmpty(fileTitle) && !title.equals(fileTitle)) {//if the note was renamed delete the file with the old title
                                new File(filePath).delete();
                            }

                            // The flag tells the list screen to reload, and `CLEAR_TOP` drops
                            // activities above an existing `NotesActivity` in the back stack.
                            Intent in=new Intent(CreateNoteActivity.this,NotesActivity.class); //redirecting to another page...
                            AppState.listChanged = true;
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                            finish();

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Note not saved", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            break;
        }
    }
}
