/*
 * Supplies the event screen's view by inflating one layout; the fragment keeps no state.
 */
package pelvirex.coinminer.cma.pelvirex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Event screen, shown by the bottom navigation's Event item.
 */
public class EventFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager, which
        // adds it to the container itself.
        return inflater.inflate(R.layout.activity_event_fragment, container, false);
    }
}
