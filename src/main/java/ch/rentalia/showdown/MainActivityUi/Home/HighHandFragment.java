/*
 * Shows one high hand, a title and a row of card images, from a HomeData object that newInstance
 * stores in the arguments and onViewCreated reads back.
 */
package ch.rentalia.showdown.MainActivityUi.Home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ch.rentalia.showdown.R;
import ch.rentalia.showdown.RequestMaker;

public class HighHandFragment extends Fragment {
    private static final String ARG_DATA = "data";

    private static final String LOG_TAG = "HighHandFragment";

    /**
     * HomeData goes into the bundle as a Serializable, so a recreated page still finds its data in
     * its arguments.
     */
    public static HighHandFragment newInstance(RequestMaker.HomeData data) {
        HighHandFragment frag = new HighHandFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_fragment_home_high_hand, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Requires creation through newInstance, the only place that stores the data.
        RequestMaker.HomeData data = (RequestMaker.HomeData) getArguments().getSerializable(ARG_DATA);
        LinearLayout cards = view.findViewById(R.id.activity_main_fragment_home_main_high_hand_card_images);
        TextView name = view.findViewById(R.id.activity_main_fragment_home_main_high_hand_name);
        name.setText(data.getTitle());
        // Card i goes into child i of the row, so the layout must hold at least as many ImageView
        // children as there are cards; any extra children keep their layout image.
        for (int i = 0; i < data.getCards().length; i++) {
            ((ImageView) cards.getChildAt(i)).setImageResource(data.getCards()[i].getDrawableId());
        }
    }
}
