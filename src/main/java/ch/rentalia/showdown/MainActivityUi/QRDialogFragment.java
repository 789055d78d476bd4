/*
 * Dialog that shows the current auth token from AuthProvider as a QR code, 200 dp square converted
 * to pixels. The token is read once when the view is built, so a later token change shows only
 * when the view is built again. If encoding fails, the dialog shows a TextView with the error
 * message instead.
 */
package ch.rentalia.showdown.MainActivityUi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.Providers.AuthProvider;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.Utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QRDialogFragment extends DialogFragment implements MainActivity.NamedFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BarcodeEncoder encoder = new BarcodeEncoder();
        try {
            String token = AuthProvider.getInstance().getAuthToken().getValue();
            // The same pixel size is used for width and height, so the code is square.
            int dim = Utils.convertDpToPixel(200.0f, getActivity());
            Bitmap img = encoder.encodeBitmap(token, BarcodeFormat.QR_CODE, dim, dim);
            View v = inflater.inflate(R.layout.activity_main_qr_code_dialog, container, false);
            ImageView qrImg = v.findViewById(R.id.activity_main_qr_code_dialog_image);
            qrImg.setImageBitmap(img);
            return v;
        } catch (WriterException e) {
            e.printStackTrace();
            TextView v = new TextView(getActivity());
            v.setText("Something went wrong\n" + e.getMessage());
            return v;
        }
    }

    @Override
    public String getFragmentName() {
        return getResources().getString(R.string.activity_main_fragment_qr_code_main_title);
    }

}
