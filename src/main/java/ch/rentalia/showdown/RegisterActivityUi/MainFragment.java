package ch.rentalia.showdown.RegisterActivityUi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.Providers.AuthProvider;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.ScannerActivity;
import ch.rentalia.showdown.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome screen of the registration flow. Its button opens the QR scanner, and a successful scan
 * is used to log in.
 */
public class MainFragment extends Fragment {
    /**
     * Marks the scanner result in onActivityResult; results with any other request code are
     * ignored.
     */
    private static final int SCANNER_REQUEST_CODE = 0;

    /**
     * Darstellen eines Fragments mit eigenem Layout-XML (View)
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_register_fragment_welcome_screen, container, false);
        return v;
    }

    /**
     * View-Objekte aus dem Layout-View setzen
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        String title = getResources().getString(R.string.activity_register_fragment_main_title);
        String text = getResources().getString(R.string.activity_register_fragment_main_text);
        String buttonText = getResources().getString(R.string.activity_register_fragment_main_button);

        ImageView imgMainBanner = view.findViewById(R.id.activity_register_fragment_main_showdown_banner);
        // Don't show banner logo
        imgMainBanner.setVisibility(View.GONE);

        TextView txtTitle = view.findViewById(R.id.activity_register_fragment_main_title);
        ImageView imgCenter = view.findViewById(R.id.activity_register_fragment_main_image);
        TextView txtText = view.findViewById( R.id.activity_register_fragment_main_text );
        Button btnButton = view.findViewById( R.id.activity_register_fragment_main_button );

        txtTitle.setText(title);

        /*
         * Scaling
         * The image gets a fixed height of 200dp and its width
         * is set to wrap_content
         */

        imgCenter.setImageResource(R.drawable.qr_scan_drawing);
        imgCenter.getLayoutParams().height = Utils.convertDpToPixel(200, getContext());
        imgCenter.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        txtText.setText( text );

        btnButton.setText(buttonText);
        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ScannerActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with SCANNER_REQUEST_CODE.
                startActivityForResult(intent, SCANNER_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed scan, meaning any result other than RESULT_OK, is ignored and no
        // message is shown.
        if(requestCode == SCANNER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {

                // The scan data extra must be JSON object text with "email" and "password"
                // strings. Invalid JSON or a missing key throws JSONException, which shows the
                // error dialog.
                JSONObject userObject = new JSONObject(data.getStringExtra(ScannerActivity.RESULT_SCAN_DATA));

                String email = userObject.getString("email");
                String password = userObject.getString("password");

                // The login is started before its state is observed. The observer uses this
                // fragment as lifecycle owner and replaces the one of an earlier scan.
                AuthProvider.getInstance().login(email,password);
                AuthProvider.getInstance().isUserLogedIn().removeObservers(this);
                AuthProvider.getInstance().isUserLogedIn().observe(this, new Observer<Boolean>() {
                    @Override
                        public void onChanged(Boolean isLogedIn) {


                            // Only true moves on; false keeps the user on this screen without a
                            // message.
                            if (isLogedIn) {

                                Intent goToHomeActivity = new Intent(getActivity(), MainActivity.class);
                                startActivity(goToHomeActivity);
                                // finishAffinity closes this activity and those below it in the
                                // task, so Back from MainActivity does not return to registration.
                                getActivity().finishAffinity();
                            }
                        }
                    }
                );

            } catch (JSONException e) {
                ErrorDialog.newInstance(new Error("Login fehlgeschlagen")).show(getFragmentManager(), null);
                return;
            }
        }
    }
    /**
     * Empty public constructor so the framework can recreate the fragment; create instances with
     * newInstance.
     */
    public MainFragment() {
    }

    /**
     * Factory method for a new instance of the fragment
     *
     * @return Fragment
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
