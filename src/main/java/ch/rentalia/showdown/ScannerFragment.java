/*
 * Scanner view that decodes one barcode and passes its text to the hosting activity, with buttons
 * to toggle the torch and to close. onCreateView wires the buttons and arms the decode request.
 * The camera preview is paused and resumed with the fragment's lifecycle.
 */
package ch.rentalia.showdown;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.List;

/**
 * The host must implement OnExit or the close button throws. OnScanDone is optional, and if it is
 * missing a scan is silently dropped.
 */
public class ScannerFragment extends Fragment {
    public interface OnScanDone {
        void onScanDone(String result);
    }

    public interface OnExit {
        void onExit();
    }

    private BarcodeView mBarcodeView = null;
    private static final String LOG_TAG = "ScannerFragment";
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Null results and results without text are dropped without any callback. The host is
            // looked up through getActivity at delivery time.
            if (result != null) {
                if (result.getText() != null) {
                    String text = result.getText();
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity instanceof OnScanDone) {
                        ((OnScanDone) fragmentActivity).onScanDone(text);
                    }
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_register_fragment_scan, container, false);
        ImageView flash = view.findViewById(R.id.activity_main_fragment_scan_flash);
        ImageView close = view.findViewById(R.id.activity_main_fragment_scan_close);
        this.mBarcodeView = view.findViewById(R.id.activity_main_fragment_scan_barcode);
        // The tag holds the torch state as a Boolean, starting at false. Each tap flips it, so the
        // first tap turns the torch on and the next turns it off.
        flash.setTag(false);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOn = !((Boolean) flash.getTag());
                mBarcodeView.setTorch(isOn);
                flash.setTag(isOn);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity instanceof OnExit) {
                    ((OnExit) fragmentActivity).onExit();
                } else {
                    throw new Error("Activity has to implement onExit interface");
                }
            }
        });
        // decodeSingle requests one decoded result only, so after a scan is delivered no further
        // barcodes reach the callback.
        this.mBarcodeView.decodeSingle(this.barcodeCallback);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera preview while the fragment is paused. onResume restarts it, and also
        // starts it when the fragment first appears.
        this.mBarcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mBarcodeView.resume();
    }

    public ScannerFragment() {
        super();
    }

    public static ScannerFragment newInstance() {
        return new ScannerFragment();
    }
}
