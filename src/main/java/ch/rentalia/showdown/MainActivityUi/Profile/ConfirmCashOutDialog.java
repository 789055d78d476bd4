/*
 * Asks the user to confirm a cash-out and, on yes, sends it to the server. newInstance packs the
 * scanned CashoutData and the raw JSON into the fragment arguments. onCreateDialog reads the data
 * back to build a yes/no alert whose message shows the count, and it wires both buttons to one
 * listener that holds the token and the count. A yes calls RequestMaker.cashOut, and the returned
 * user replaces the shared UserProvider data, from which observers such as the profile screen
 * redraw.
 */
package ch.rentalia.showdown.MainActivityUi.Profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.Providers.UserProvider;
import ch.rentalia.showdown.RequestMaker;

public class ConfirmCashOutDialog extends DialogFragment {

    private static final String LOG_TAG = "ConfirmCashOutDialog";

    private static final String ARG_DATA = "arg_data";
    private static final String ARG_TO_SEND = "arg_to_send";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Arguments exist only when the dialog is built through newInstance; a dialog made with
        // the bare constructor has none, and the lookup below fails.
        Bundle bundle = getArguments();
        CashOutDialog.CashoutData cashoutData = (CashOutDialog.CashoutData) bundle.getSerializable(ARG_DATA);

        builder.setTitle("Cashout");
        builder.setMessage(String.format("M\u00f6chtest Du gerne %s Plaketten auszahlen?",
                cashoutData.getNumberForCashout()));

        // One listener serves both buttons and tells them apart by the which argument.
        final OnClickListener onClickListener = new OnClickListener(cashoutData.getToken(), cashoutData.getNumberForCashout());

        builder.setPositiveButton("Ja", onClickListener);
        builder.setNegativeButton("Nein", onClickListener);

        return builder.create();
    }

    /**
     * Use this instead of the constructor, so the data sits in the arguments Bundle, which Android
     * keeps when it re-creates the fragment.
     */
    public static ConfirmCashOutDialog newInstance(CashOutDialog.CashoutData cashoutData, String sendJson) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_DATA, cashoutData);
        bundle.putString(ARG_TO_SEND, sendJson);

        final ConfirmCashOutDialog confirmCashOutDialog = new ConfirmCashOutDialog();
        confirmCashOutDialog.setArguments(bundle);
        return confirmCashOutDialog;
    }

    private static final class OnClickListener implements DialogInterface.OnClickListener {

        private String mRememberToken;
        private String mPlaquettes;

        public OnClickListener(String rememberToken, String plaquettes) {
            mRememberToken = rememberToken;
            mPlaquettes = plaquettes;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == Dialog.BUTTON_POSITIVE) {
                RequestMaker.getInstance().cashOut(mRememberToken, mPlaquettes, new RequestMaker.OnCashOutComplie() {
                    @Override
                    public void onCashOutComplite(UserProvider.User user) {
                        UserProvider.getInstance().setUserData(user);
                    }

                    @Override
                    public void onError(Error error, AppCompatActivity activity) {
                        // The activity comes from the callback, because this static listener holds
                        // no reference to the fragment or its host.
                        ErrorDialog.newInstance(error).show(activity.getSupportFragmentManager(), null);
                    }
                });


                // The dialog closes at once; the outcome of the request arrives later through the
                // callback.
                dialog.dismiss();
            } else if (which == Dialog.BUTTON_NEGATIVE) {
                dialog.dismiss();
            } else {
                Log.e(LOG_TAG, "Unknown button");
            }
        }
    }
}
