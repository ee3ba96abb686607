package com.ralderio.brendonsounds.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralderio.brendonsounds.MainActivity;
import com.ralderio.brendonsounds.R;
import com.ralderio.brendonsounds.adapter.AllSoundsAdapter;

/**
 * Fragment showing a list of sounds.
 * It uses the AllSoundsAdapter to populate it.
 */
public class AllSoundsFragment extends Fragment {

    private AllSoundsAdapter allSoundsAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AllSoundsFragment.
     */
    public static AllSoundsFragment newInstance() {
        return new AllSoundsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false is needed because the fragment manager adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_sounds, container, false);
        // The cast fails with ClassCastException if this fragment is hosted by any activity other
        // than MainActivity. A new adapter is built each time the view is recreated.
        allSoundsAdapter = new AllSoundsAdapter((MainActivity) getActivity());
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(allSoundsAdapter);

        return rootView;
    }
}
