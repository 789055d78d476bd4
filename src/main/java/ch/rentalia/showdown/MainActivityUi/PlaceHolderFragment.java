/*
 * Shows a tab page made of a single TextView that holds a fixed prefix and the index passed to
 * newInstance; the index travels in the arguments and is read in onCreate.
 */
package ch.rentalia.showdown.MainActivityUi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class PlaceHolderFragment extends Fragment {
    private static String ARG_INDEX = "arg_index";

    /**
     * -1 until onCreate reads the argument; onCreateView runs after onCreate, so the text shows
     * the stored index.
     */
    private int mIndex = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, which sets the arguments.
        mIndex = getArguments().getInt(ARG_INDEX);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView tv = new TextView(getActivity());
        tv.setText("Cao" + mIndex);
        return tv;
    }

    public static PlaceHolderFragment newInstance(int index) {
        PlaceHolderFragment placeHolder = new PlaceHolderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        placeHolder.setArguments(args);
        return placeHolder;
    }
}
