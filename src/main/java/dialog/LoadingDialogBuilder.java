package dialog;

import android.content.Context;

/**
 * Holds what a LoadingDialog shows.
 */
public class LoadingDialogBuilder {

    public String message;

    public LoadingDialogBuilder(Context context) {
    }
}
