package com.ralderio.brendonsounds.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralderio.brendonsounds.MainActivity;
import com.ralderio.brendonsounds.R;
import com.ralderio.brendonsounds.adapter.FavouriteSoundsAdapter;

/**
 * Fragment showing a list of favourite sounds.
 * It uses the FavouriteSoundsAdapter to populate it.
 */
public class FavouriteSoundsFragment extends Fragment {

    private FavouriteSoundsAdapter favouriteSoundsAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FavouriteSoundsFragment.
     */
    public static FavouriteSoundsFragment newInstance() {
        return new FavouriteSoundsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This shares the fragment_sounds layout with AllSoundsFragment; only the adapter differs.
        // attachToRoot is false because the fragment manager attaches the view.
        View rootView = inflater.inflate(R.layout.fragment_sounds, container, false);
        // The host must be a MainActivity or the cast throws ClassCastException. The adapter is
        // rebuilt whenever the view is recreated, such as on return from the back stack.
        favouriteSoundsAdapter = new FavouriteSoundsAdapter((MainActivity) getActivity());
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(favouriteSoundsAdapter);

        return rootView;
    }
}
