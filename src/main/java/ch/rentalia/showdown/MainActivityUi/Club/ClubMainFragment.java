/*
 * Builds the club screen: two fixed side images, a video thumbnail whose button opens the video
 * page in WebViewActivity, two flowing text blocks and a row of gallery views filled from the
 * server. onViewCreated wires all of it and then asks RequestMaker for the gallery. The result is
 * stored in ImageOnClickListener's static field, and its images are loaded only while
 * mIsOnThisFragment is true, a flag that onStart sets and onStop clears. Each gallery view's
 * listener holds its own index, so a tap opens SlideShowActivity on the whole URL list at that
 * index.
 */
package ch.rentalia.showdown.MainActivityUi.Club;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.ImageHelper;
import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.RequestMaker;
import ch.rentalia.showdown.SlideShowActivity;
import ch.rentalia.showdown.Utils;
import ch.rentalia.showdown.WebViewActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import uk.co.deanwild.flowtextview.FlowTextView;

public class ClubMainFragment extends Fragment implements MainActivity.NamedFragment {

    private static final String LOG_TAG = "ClubMainFragment";

    /**
     * True between onStart and onStop; the gallery callback checks it before handing views to
     * Glide.
     */
    private boolean mIsOnThisFragment;
    /**
     * Gallery views in the order of the resource id array, so view i here shows URL i of the
     * gallery result.
     */
    private ImageView[] mImages;

    public static ClubMainFragment newInstance() {

        Bundle args = new Bundle();

        ClubMainFragment fragment = new ClubMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_fragment_club_main, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsOnThisFragment = true;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        FrameLayout videoButton = view.findViewById(R.id.activity_main_fragment_profile_main_video_button);
        ImageView videoThumnail = view.findViewById(R.id.activity_main_fragment_club_video_thumbnail);
        ImageView imageLeft = view.findViewById(R.id.activity_main_fragment_club_main_image_left);
        ImageView imageRight = view.findViewById(R.id.activity_main_fragment_club_main_image_right);
        imageLeft.setImageBitmap(ImageHelper.makeRoundBitmap(getResources(), R.drawable.our_club_first));
        imageRight.setImageBitmap(ImageHelper.makeRoundBitmap(getResources(), R.drawable.our_club_second));
        Glide.with(ClubMainFragment.this).load(RequestMaker.VIDEO_THUMBNAIL_URL).into(videoThumnail);

        videoButton.setOnClickListener(new View.OnClickListener() {
            // Starts at the listener's creation time, so a tap in the first second after the view
            // is built is also ignored. Example: built at 0 ms, taps at 500 (ignored), 1200
            // (opens, stamp becomes 1200) and 1800 (600 ms later, ignored).
            private long lastTimeClicked = Calendar.getInstance().getTimeInMillis();
            @Override
            public void onClick(View v) {
                long now = Calendar.getInstance().getTimeInMillis();
                // Ignore clicks within one second of the last accepted one.
                if (now - lastTimeClicked >= 1000) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.ARG_URL, RequestMaker.VIDEO_URL);
                    startActivity(intent);
                    // Only accepted taps move the stamp, so a stream of quick ignored taps never
                    // extends the wait.
                    lastTimeClicked = now;
                }
            }
        });

        FlowTextView mainText = view.findViewById(R.id.activity_main_fragment_club_main_text);
        mainText.setText(getResources().getString(R.string.activity_main_fragment_club_main_text));
        // Both text blocks use the 16.0f dp value run through Utils.convertDpToPixel with the
        // current context, and the same fixed hex colour.
        mainText.setTextSize(Utils.convertDpToPixel(16.0f, getContext()));
        mainText.setColor(Color.parseColor("#707070"));

        FlowTextView mainText1 = view.findViewById(R.id.activity_main_fragment_club_main_text1);
        mainText1.setText(getResources().getString(R.string.activity_main_fragment_club_main_text1));
        mainText1.setTextSize(Utils.convertDpToPixel(16.0f, getContext()));
        mainText1.setColor(Color.parseColor("#707070"));

        // Each entry must be the id of an ImageView in this layout, since the found view is used
        // as one directly.
        TypedArray imagesArr = getResources().obtainTypedArray(R.array.activity_main_fragment_club_main_gallery_ids);
        mImages = new ImageView[imagesArr.length()];
        for (int i = 0; i < imagesArr.length(); i++) {
            int id = imagesArr.getResourceId(i, 0);
            ImageView image = view.findViewById(id);
            mImages[i] = image;
            image.setOnClickListener(new ImageOnClickListener(i));
        }
        // A TypedArray must be recycled once read; every id has already been copied out by now.
        imagesArr.recycle();

        RequestMaker.getInstance().getGallery(new RequestMaker.OnGalleryResult() {
            @Override
            public void onGalleryRecived(ArrayList<String> images) {
                // The static array is shared by all listeners, including those of a later instance
                // of this fragment, and is set even after onStop. Taps therefore work once any
                // gallery result has arrived.
                ImageOnClickListener.setImages(images.toArray(new String[images.size()]));
                // Controls to avoid Glide crash when activity is no longer present.
                if (mIsOnThisFragment) {
                    // Entry i goes into mImages[i]; entries beyond the gallery views are shown
                    // only in the slide show.
                    for (int i = 0; i < images.size() && i < mImages.length; i++) {
                        Glide.with(ClubMainFragment.this.getActivity())
                                .load(images.get(i))
                                .into(mImages[i]);
                    }
                }
            }
            @Override
            public void onError(Error error, AppCompatActivity activity) {
                ErrorDialog.newInstance(error)
                        .show(activity.getSupportFragmentManager(), null);
            }
        });
    }

    @Override
    public String getFragmentName() {
        return getResources().getString(R.string.activity_main_fragment_club_title);
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsOnThisFragment = false;
    }

    private static class ImageOnClickListener implements View.OnClickListener {

        /**
         * Static, so one URL list serves every listener; it is null until the first gallery
         * result.
         */
        private static String[] mImages;
        private int mImage;

        public ImageOnClickListener(int image) {
            mImage = image;
        }

        @Override
        public void onClick(View v) {
            // Before the gallery has arrived, a tap is ignored.
            if (mImages != null) {
                Intent intent = new Intent(v.getContext(), SlideShowActivity.class);
                intent.putExtra(SlideShowActivity.ARG_ARR_IMAGE_URLS, mImages);
                intent.putExtra(SlideShowActivity.ARG_CURR_IMAGE, mImage);
                v.getContext().startActivity(intent);
            }
        }

        public static void setImages(String[] images) {
            mImages = images;
        }
    }
}
