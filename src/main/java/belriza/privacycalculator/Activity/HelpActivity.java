/*
 * Shows two help texts, each made by joining two string resources and rendering the result as
 * HTML. The back arrow returns the same way the system back key does.
 */
package belriza.privacycalculator.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import belriza.privacycalculator.R;

public class HelpActivity extends AppCompatActivity {

    ImageView backButton;
    TextView contentView,recoverView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        backButton = (ImageView) findViewById(R.id.ivback);

        contentView=(TextView)findViewById(R.id.tvtext);
        recoverView=(TextView)findViewById(R.id.tvtext1);
        // Html.fromHtml with a flags argument exists from API 24; older devices use the
        // one-argument form on the same joined string.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The two resources are concatenated before parsing, so the HTML is read as one string
            // rather than as two pieces.
            contentView.setText(Html.fromHtml(getResources().getString(R.string.openlocker1)+getResources().getString(R.string.openlocker2), Html.FROM_HTML_MODE_COMPACT));
            recoverView.setText(Html.fromHtml(getResources().getString(R.string.recover1)+getResources().getString(R.string.recover2), Html.FROM_HTML_MODE_COMPACT));
        } else {
            contentView.setText(Html.fromHtml(getResources().getString(R.string.openlocker1)+getResources().getString(R.string.openlocker2)));
            recoverView.setText(Html.fromHtml(getResources().getString(R.string.recover1)+getResources().getString(R.string.recover2)));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }
}
