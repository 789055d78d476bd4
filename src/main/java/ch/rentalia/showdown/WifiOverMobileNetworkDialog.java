/*
 * Asks whether to keep streaming video over the mobile network. Its continue button runs the
 * listener set by setOnContinueListener, and its cancel button only dismisses the dialog.
 */
package ch.rentalia.showdown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class WifiOverMobileNetworkDialog extends DialogFragment {

    private static final String LOG_TAG = "WifiOverMobileNetwork";

    /**
     * Held only in this field, not in the arguments, so it must be set before the dialog is
     * created; an instance without it shows no continue button.
     */
    private DialogInterface.OnClickListener mOnContinue;

    public void setOnContinueListener(DialogInterface.OnClickListener listener) {
        mOnContinue = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Without a listener, only the cancel button is added and an error is logged.
        if (mOnContinue != null)
            builder.setPositiveButton("Yes, continue", mOnContinue);
        else
            Log.e(LOG_TAG, "Can not continue without positive click listener");
        builder.setNegativeButton("No, cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Warning");
        builder.setMessage("You are streaming video over mobile network do you want to continue?");
        return builder.create();
    }

    public static WifiOverMobileNetworkDialog newInstance() {
        Bundle args = new Bundle();

        WifiOverMobileNetworkDialog fragment = new WifiOverMobileNetworkDialog();
        fragment.setArguments(args);
        return fragment;
    }

}
