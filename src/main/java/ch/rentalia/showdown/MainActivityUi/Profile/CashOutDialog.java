/*
 * Lets the user scan a cash-out code and passes the result on to a confirmation dialog. The button
 * starts ScannerActivity for a result. onActivityResult then reads the scanned JSON, steps the tab
 * navigation back and parses a token and a count into a CashoutData. Only if parsing succeeds does
 * it show ConfirmCashOutDialog with both the parsed data and the raw JSON. CashoutData is
 * Serializable so it can travel in that dialog's argument Bundle.
 */
package ch.rentalia.showdown.MainActivityUi.Profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.MainActivityViewModels.MainActivityProvider;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.ScannerActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutDialog extends DialogFragment implements MainActivity.NamedFragment{

    private static final String LOG_TAG = "cash_out_dialog";
    /**
     * onActivityResult checks for this request code, and it ignores other codes and a cancelled
     * scan.
     */
    private static final int SCAN_COMPLETE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_cash_out_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Button button = view.findViewById(R.id.activity_main_cash_out_dialog_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), ScannerActivity.class);
                // The activity is started from the fragment, not the activity, so its result comes
                // back to this fragment's onActivityResult.
                startActivityForResult(intent, SCAN_COMPLETE);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_drawable);

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == SCAN_COMPLETE && resultCode == Activity.RESULT_OK) {
            String json = data.getStringExtra(ScannerActivity.RESULT_SCAN_DATA);

            if (MainActivityProvider.isReady()) {
                // Navigation back happens only when the provider is ready; otherwise it is skipped
                // and the confirm dialog is still shown.
                MainActivityProvider.getInstance().getTabFragmentManager().goBack();
            }

            // A null result means malformed JSON or a missing key; then no confirm dialog appears,
            // but the scan is still logged below.
            CashoutData cashoutData = parseCashoutDataFromJson(json);

            if (cashoutData != null) {
                ConfirmCashOutDialog confirmCashOutDialog = ConfirmCashOutDialog.newInstance(cashoutData, json);

                confirmCashOutDialog.show(getFragmentManager(), null);
            }

            Log.d(LOG_TAG, "Cash-out code scanned");
        }
    }

    @Override
    public String getFragmentName() {
        return getResources().getString(R.string.activity_main_fragment_cash_out_main_title);
    }

    /**
     * Both "token" and "plaquettes" are required, since getString throws for a missing key; any
     * JSONException is logged and turned into null instead of being thrown.
     */
    private CashoutData parseCashoutDataFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            String token = jsonObject.getString("token");
            String numberStr = jsonObject.getString("plaquettes");

            return new CashoutData(token, numberStr);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while parsing cashout json " + e.getMessage());
            return null;
        }
    }

    /**
     * Holder that only parseCashoutDataFromJson can create, because the constructor is private;
     * the count stays a string and is passed unchanged to the message and the request.
     */
    public static class CashoutData implements Serializable {

        private String mToken;
        private String mNumberForCashout;

        private CashoutData(String token, String number) {
            mToken = token;
            mNumberForCashout = number;
        }

        public String getToken() {
            return mToken;
        }

        public String getNumberForCashout() {
            return mNumberForCashout;
        }
    }
}
