/*
 * Renders one welcome page, chosen by the ordinal stored in its arguments, as a title, text,
 * image, stepper markers and a button. Use newInstance so that the argument exists, because
 * onCreateView reads it unconditionally. On the first two pages the button asks the
 * activity-scoped ViewModel for the next page, which the pager fragment turns into a pager move.
 * On the third page it starts registration instead.
 */
package ch.rentalia.showdown.WelcomeActivityUi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import ch.rentalia.showdown.R;
import ch.rentalia.showdown.RegisterActivity;

public class WelcomeScreenFragment extends Fragment {

    private static final String LOG_TAG = "RegisterMainFragment";
    private static final String ARG_PAGE = "arg_page";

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
        // Reads the ordinal stored by newInstance; fromInt throws for any value outside 0 to 2.
        final Page page = Page.fromInt(getArguments().getInt(ARG_PAGE));

        String title = "";
        // Every branch below overwrites these defaults, since fromInt only returns one of the
        // three pages.
        String text = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.";
        String buttonText = "";
        // Only whether this is null matters below: null leaves the button without a click
        // listener.
        final Page nextPage;
        int imageId = 0;
        int activeStepperElement = 0;

        if (page.equals(Page.First)) {
            title = getResources().getString(R.string.activity_welcome_fragment_welcome_screen_page_0_title);
            text = getResources().getString(R.string.activity_welcome_fragment_welcome_screen_page_0_text);
            imageId = R.drawable.responsive;
            activeStepperElement = 0;
            nextPage = Page.Second;
            buttonText = getResources().getString(R.string.activity_welcome_fragment_welcome_screen_button_text);
        }
        else if (page.equals(Page.Second)) {
            title = getResources().getString(R.string.activity_welcome_fragment_welcome_screens_page_1_title);
            text = getResources().getString(R.string.activity_welcome_fragment_welcome_screens_page_1_text);
            imageId = R.drawable.shield;
            activeStepperElement = 1;
            nextPage = Page.Third;
            buttonText = getResources().getString(R.string.activity_welcome_fragment_welcome_screen_button_text);
        }
        else if (page.equals(Page.Third)) {
            title = getResources().getString(R.string.activity_welcome_fragment_welcome_screens_page_2_title);
            text = getResources().getString(R.string.activity_welcome_fragment_welcome_screens_page_2_text);
            imageId = R.drawable.croupier_male;
            activeStepperElement = 2;
            nextPage = Page.First;
            buttonText = getResources().getString(R.string.activity_welcome_fragment_welcome_screen_button_text);
        }
        else {
            nextPage = null;
        }

        View v = inflater.inflate(R.layout.activity_register_fragment_welcome_screen, container, false);
        TextView txtTitle = v.findViewById( R.id.activity_register_fragment_main_title );
        ImageView imgView = v.findViewById( R.id.activity_register_fragment_main_image );
        LinearLayout stepper = v.findViewById( R.id.activity_register_fragment_main_steppers );
        TextView txtText = v.findViewById( R.id.activity_register_fragment_main_text );
        Button btnButton = v.findViewById( R.id.activity_register_fragment_main_button );

        txtTitle.setText( title );
        imgView.setImageResource( imageId );
        txtText.setText( text );
        btnButton.setText( buttonText );

        // Paints the stepper child at activeStepperElement red and the rest grey, so each page
        // shows its own position. Example: the Second page paints child 1 red.
        for (int i = 0; i < stepper.getChildCount(); i++) {
            ImageView child = (ImageView) stepper.getChildAt(i);
            if (activeStepperElement == i) {
                child.setImageResource(R.drawable.marker_red);
            }
            else {
                child.setImageResource(R.drawable.marker_grey);
            }
        }

        if (nextPage != null) {
            btnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last page leaves the pager for registration instead of stepping, because
                    // a step to index 3 would make the pager callback throw.
                    if (page.equals(Page.Third)) {
                        Intent intent = new Intent(getActivity(), RegisterActivity.class);
                        startActivity(intent);
                    }
                    else {
                        // Looked up at click time through the activity, which gives the same
                        // instance that PagerFragment registered its callback on.
                        ViewModel viewModel = ViewModelProviders.of(getActivity()).get(ViewModel.class);
                        viewModel.nextPage();
                    }
                }
            });
        }

        return v;
    }

    public enum Page {
        First,
        Second,
        Third;

        /**
         * Linear search over the ordinals. Example: 1 returns Second, while 3 or -1 falls through
         * and throws an Error rather than an exception.
         */
        public static Page fromInt(final int value){
            for (final Page page : Page.values()) {
                if (page.ordinal() == value) {
                    return page;
                }
            }
            throw new Error("No such value in enum");
        }
    }

    /**
     * Public no-argument constructor so the framework can recreate the fragment; the Bundle set by
     * newInstance is restored along with it.
     */
    public WelcomeScreenFragment(){}

    /**
     * Factory method for a new instance of the fragment
     *
     * @return Fragment
     */
    public static WelcomeScreenFragment newInstance(Page page) {
        Bundle args = new Bundle();
        // Stores the ordinal rather than the enum so the argument is a plain int, read back later
        // with Page.fromInt.
        args.putInt(ARG_PAGE, page.ordinal());

        WelcomeScreenFragment fragment = new WelcomeScreenFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
