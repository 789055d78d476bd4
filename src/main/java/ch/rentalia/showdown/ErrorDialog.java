package ch.rentalia.showdown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ErrorDialog extends DialogFragment {

    private static final String ARG_ERROR_MESSAGE = "error_message";

    /**
     * Public so the framework can recreate the dialog; create instances with newInstance, which
     * stores the message in the arguments bundle read back in onCreateDialog.
     */
    public ErrorDialog() {

    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(getString(R.string.dialog_error_title));
        builder.setMessage(args.getString(ARG_ERROR_MESSAGE));
        // A null listener makes the button only dismiss the dialog.
        builder.setPositiveButton(getString(R.string.dialog_error_positive_button_text), null);

        return builder.create();
    }

    public static ErrorDialog newInstance(Error error) {
        Bundle args = new Bundle();

        args.putString(ARG_ERROR_MESSAGE, error.getMessage());

        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

}
