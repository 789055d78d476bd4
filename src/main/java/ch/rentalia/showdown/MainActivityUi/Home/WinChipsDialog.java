/*
 * Shows a celebration dialog that the user cannot cancel: a chip animation plays once, then the
 * texts appear, and finally a close button appears, each on a timer. newInstance packs two counts
 * into the arguments bundle and onCreateView reads them back, so the dialog must be created
 * through newInstance and not the bare constructor. onCreateDialog makes the window background
 * transparent and onCreateView builds the content. A Handler runs the staged reveal while a Glide
 * listener limits the animated image to a single pass.
 */
package ch.rentalia.showdown.MainActivityUi.Home;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ch.rentalia.showdown.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class WinChipsDialog extends DialogFragment {

    private final static String LOG_TAG = "win_chips_dialog";
    private static final String ARG_WON_NUMBER = "won_number";
    private static final String ARG_HAS_NUMBER = "has_number";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the dialog; the delayed reveal steps run there.
     */
    private Handler mHandler = new Handler();

    public WinChipsDialog() {
        super();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments set through newInstance; a dialog built with the public constructor
        // alone has a null bundle here.
        Bundle args = getArguments();
        int wonNumber = args.getInt(ARG_WON_NUMBER);
        int hasNumber = args.getInt(ARG_HAS_NUMBER);

        View rootView = inflater.inflate(R.layout.activity_main_fragment_home_win_chips_dialog, null, false);
        final ImageView gif = rootView.findViewById(R.id.activity_main_fragment_home_win_chips_dialog_gif);
        final TextView textWon = rootView.findViewById(R.id.activity_main_fragment_home_win_chips_dialog_text);
        final TextView description = rootView.findViewById(R.id.activity_main_fragment_home_win_chips_dialog_description);
        final Button button = rootView.findViewById(R.id.activity_main_fragment_home_win_chips_dialog_button);

        // Back presses and outside touches do not close the dialog, so the delayed button is the
        // only way out.
        setCancelable(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final String descriptionHtml = "Du hast eine Plakette gewonnen!<br/>" +
                "Du kannst diese einlösen.<br/>" +
                "Gehe dafür in Dein Konto unter der Rubrik Auszahlung.";
        // Html.fromHtml turns each <br/> into a line break, so the three sentences appear on
        // separate lines.
        description.setText(Html.fromHtml(descriptionHtml), TextView.BufferType.SPANNABLE);

        // The listener adjusts the loaded GIF before Glide hands it to the image view.
        Glide.with(this).load(R.drawable.chip_gif).listener(new MyRequestListener()).into(gif);

        // The headline and description appear 1500 ms after the view is created and the button
        // another 500 ms later, 2000 ms in total; until then the dialog cannot be dismissed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textWon.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        }, 1500);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return d;
    }


    public static WinChipsDialog newInstance(int wonNumber, int hasNumber) {
        WinChipsDialog f = new WinChipsDialog();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt(ARG_WON_NUMBER, wonNumber);
        args.putInt(ARG_HAS_NUMBER, hasNumber);
        f.setArguments(args);

        return f;
    }

    /**
     * Makes a GIF play once from its first frame; a drawable that is not a GifDrawable passes
     * through unchanged.
     */
    private static class MyRequestListener implements RequestListener<Drawable> {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning true tells Glide the failure is handled, so the target's own failure
            // handling is skipped.
            return true;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if(resource instanceof GifDrawable){
                GifDrawable gifDrawable = (GifDrawable) resource;
                gifDrawable.setLoopCount(1);
                gifDrawable.startFromFirstFrame();
            }
            // Returning false lets Glide still place the drawable into the ImageView after the
            // loop count is set.
            return false;
        }
    }
}
