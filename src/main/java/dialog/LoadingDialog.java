/*
 * Builds its content in code: a dialog with no title whose row puts a spinner to the left of a
 * padded text view, and show() copies the builder's message into that view just before the dialog
 * appears.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner beside the message of its builder, read each time the dialog is shown.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialogBuilder builder;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(40, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    @Override
    public void show() {
        // With no builder, the view keeps whatever text it last had.
        if (builder != null) {
            messageView.setText(builder.message);
        }
        super.show();
    }
}
