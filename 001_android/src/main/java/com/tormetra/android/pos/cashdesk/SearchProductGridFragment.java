package com.tormetra.android.pos.cashdesk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tormetra.android.pos.viewmodel.CashpointActivityViewModel;
import com.tormetra.base.pojo.Productviewgroupitem;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Finds products of the grid by name: a button per product whose name holds the typed text, and
 * one that closes the search.
 */
public class SearchProductGridFragment extends Fragment {

    public static final String FRAGTAG = "search_product_grid_fragment";

    public interface SearchProductGridListener {
        void onCloseSearchView();
    }

    private Consumer<Productviewgroupitem> onProductClicked;

    public static SearchProductGridFragment newInstance(Consumer<Productviewgroupitem> onProductClicked) {
        SearchProductGridFragment fragment = new SearchProductGridFragment();
        fragment.onProductClicked = onProductClicked;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Productviewgroupitem> items = new ViewModelProvider(requireActivity()).get(CashpointActivityViewModel.class)
                .getProductviewgroupitems();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(requireContext());
        close.setText("Suche schließen");
        close.setOnClickListener(v -> ((SearchProductGridListener) requireActivity()).onCloseSearchView());
        EditText search = new EditText(requireContext());
        search.setHint("Produkt suchen");
        LinearLayout results = new LinearLayout(requireContext());
        results.setOrientation(LinearLayout.VERTICAL);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                results.removeAllViews();
                String query = text.toString().toLowerCase(Locale.GERMANY);
                for (Productviewgroupitem item : items) {
                    if (!query.isEmpty() && item.getName().toLowerCase(Locale.GERMANY).contains(query)) {
                        Button button = new Button(requireContext());
                        button.setText(item.getName());
                        button.setOnClickListener(v -> onProductClicked.accept(item));
                        results.addView(button);
                    }
                }
            }
        });
        layout.addView(close);
        layout.addView(search);
        layout.addView(results);
        return layout;
    }
}
