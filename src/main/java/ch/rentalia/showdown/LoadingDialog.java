/*
 * Shows a non-cancelable dialog with a title and a spinning ProgressBar while work runs; the
 * caller shows it through a FragmentManager and dismisses it when done.
 */
package ch.rentalia.showdown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class LoadingDialog extends DialogFragment {

    public LoadingDialog() {

    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("Loading...");

        ProgressBar progressBar = new ProgressBar(this.getContext());

        builder.setView(progressBar);
        // Back press and outside touches cannot close it, so only dismiss() ends it.
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * The arguments bundle is empty because the dialog takes no parameters.
     */
    public static LoadingDialog newInstance() {
        Bundle args = new Bundle();

        LoadingDialog dialog = new LoadingDialog();
        dialog.setArguments(args);
        return dialog;
    }

}
