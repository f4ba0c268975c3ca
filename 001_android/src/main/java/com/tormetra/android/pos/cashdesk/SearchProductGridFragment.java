package com.tormetra.android.pos.cashdesk;

import androidx.fragment.app.Fragment;

/**
 * Finds products of the grid by name.
 */
public class SearchProductGridFragment extends Fragment {

    public interface SearchProductGridListener {
        void onCloseSearchView();
    }
}
