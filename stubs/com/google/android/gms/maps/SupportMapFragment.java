// Stand-in for the Google Maps client library, which needs the Play services app and cannot run
// here (see README). Only what MainActivity calls; nothing is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A support Fragment with an empty view; its one map keeps what it is given. */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Always the same map here, never null; the real getMap can return null before the map is
     * ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
