/*
 * Barcode screen that must be started for a result and hands the decoded text back to its caller.
 * onCreate either shows the scanner fragment at once or first asks for camera permission.
 * onRequestPermissionsResult shows the fragment on a grant and closes on a denial. A scan finishes
 * with RESULT_OK and the text under RESULT_SCAN_DATA. Exit just finishes, so the caller gets the
 * default canceled result.
 */
package ch.rentalia.showdown;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ScannerActivity extends AppCompatActivity implements ScannerFragment.OnScanDone, ScannerFragment.OnExit {
    public static final String RESULT_SCAN_DATA = "scan_data";
    private static final int CAMERA_PERMISION_REQUEST_CODE = 0;
    private static final String LOG_TAG = "scanner_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When started with plain startActivity there is no calling activity, so creation throws
        // an Error rather than showing a screen with nowhere to send the result.
        if (getCallingActivity() == null) {
            throw new Error("This activity has to be called for result");
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ScannerActivity.CAMERA_PERMISION_REQUEST_CODE);
        } else {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ScannerFragment.newInstance()).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Empty arrays mean the request was interrupted and count as a denial
        if ((requestCode == CAMERA_PERMISION_REQUEST_CODE) && (permissions.length == 0 || permissions[0].equals(Manifest.permission.CAMERA))) {
            // Only a first result of PERMISSION_GRANTED shows the scanner. Any other outcome,
            // including an empty results array, closes the activity.
            if (results.length > 0 && results[0] ==  PackageManager.PERMISSION_GRANTED) {
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ScannerFragment.newInstance()).commit();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onScanDone(String result) {
        Intent intent = new Intent();
        intent.putExtra(ScannerActivity.RESULT_SCAN_DATA, result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
}
