/*
 * Shows a search field with a suggestion list over the toolbar. The menu item given to setMenuItem
 * calls showSearch, which clears the field and animates the layout in. closeSearch hides the
 * layout at once and dismisses the keyboard. Typing reaches the SearchQueryListener only while the
 * search is open. Any editor action submits the text, and so does a suggestion tap when
 * submitOnClick is set. searchOpen is the flag every method checks, and open and close events go
 * to the SearchViewStateListener.
 */
package com.calvazo.id.app.calvazo.custom;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.adapter.SuggestAdapter;
import com.miguelcatalan.materialsearchview.utils.AnimationUtil;

/**
 * Search bar over the toolbar, opened from its menu item, with a list of suggestions under the
 * text field.
 */
public class CustomMaterialSearchView extends FrameLayout {

    public interface SearchQueryListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewStateListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final View searchLayout;
    private final EditText searchText;
    private final ListView suggestionsList;
    private SearchQueryListener queryListener;
    private SearchViewStateListener stateListener;
    /**
     * Read only when setSuggestions builds an adapter, so it must be set before suggestions are
     * supplied.
     */
    private boolean ellipsize;
    private boolean submitOnClick;
    private boolean searchOpen;

    public CustomMaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        searchLayout = findViewById(R.id.search_layout);
        searchText = (EditText) findViewById(R.id.searchTextView);
        suggestionsList = (ListView) findViewById(R.id.suggestion_list);
        findViewById(R.id.action_up_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This searchOpen check is why showSearch and closeSearch clear the text while the
                // flag still says closed: those clears send no change event.
                if (queryListener != null && searchOpen) {
                    queryListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action submits, whatever its actionId, and returning true consumes
                // it.
                submitQuery();
                return true;
            }
        });
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filling the field fires onQueryTextChange while the search is open, before any
                // submit happens.
                searchText.setText((String) parent.getItemAtPosition(position));
                if (submitOnClick) {
                    submitQuery();
                }
            }
        });
        // The bar starts hidden until showSearch animates it in.
        searchLayout.setVisibility(GONE);
    }

    /**
     * Offers or hides the keyboard's voice key in the search field.
     */
    public void setVoiceSearch(boolean voiceSearch) {
        searchText.setPrivateImeOptions(voiceSearch ? null : "nm");
    }

    /**
     * Cuts long suggestions to one line with an ellipsis.
     */
    public void setEllipsize(boolean ellipsize) {
        this.ellipsize = ellipsize;
    }

    /**
     * Choosing a suggestion submits it instead of only filling the field.
     */
    public void setSubmitOnClick(boolean submitOnClick) {
        this.submitOnClick = submitOnClick;
    }

    public void setOnQueryTextListener(SearchQueryListener listener) {
        queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewStateListener listener) {
        stateListener = listener;
    }

    public void setMenuItem(MenuItem item) {
        // Replaces any click listener the item had. Returning true consumes the click, so it is
        // not passed on to onOptionsItemSelected.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void setSuggestions(String[] suggestions) {
        // A new adapter is built on every call, using the current ellipsize flag.
        SuggestAdapter adapter = new SuggestAdapter(getContext(), suggestions, null, ellipsize);
        suggestionsList.setAdapter(adapter);
        // Filters the new list by the text already typed. Filter works asynchronously, so the
        // shown rows follow a moment later.
        adapter.getFilter().filter(searchText.getText());
        // Visibility follows the full array length, not the filtered count, and the array must not
        // be null.
        suggestionsList.setVisibility(suggestions.length > 0 ? VISIBLE : GONE);
    }

    public void showSearch() {
        // Opening twice does nothing, and the text is cleared only on a real open.
        if (searchOpen) {
            return;
        }
        // The text is cleared while searchOpen is still false, so no onQueryTextChange fires for
        // the reset.
        searchText.setText(null);
        searchOpen = true;
        searchText.requestFocus();
        AnimationUtil.AnimationListener callback = new AnimationUtil.AnimationListener() {
            @Override
            public boolean onAnimationStart(View view) {
                return false;
            }

            @Override
            public boolean onAnimationEnd(View view) {
                // onSearchViewShown waits for the animation to end, while isSearchOpen already
                // returns true before then.
                if (stateListener != null) {
                    stateListener.onSearchViewShown();
                }
                return false;
            }

            @Override
            public boolean onAnimationCancel(View view) {
                return false;
            }
        };
        // The reveal path needs API 21 and a layout that already has a width. Before the first
        // layout, the fade-in is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && searchLayout.getWidth() > 0) {
            AnimationUtil.reveal(searchLayout, callback);
        } else {
            AnimationUtil.fadeInView(searchLayout, AnimationUtil.ANIMATION_DURATION_SHORT, callback);
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        // The flag drops before the text is cleared, so clearing sends no onQueryTextChange.
        // Closing has no animation.
        searchOpen = false;
        searchText.setText(null);
        suggestionsList.setVisibility(GONE);
        searchLayout.setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Dismisses the keyboard through the field's window token.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        if (stateListener != null) {
            stateListener.onSearchViewClosed();
        }
    }

    private void submitQuery() {
        String query = searchText.getText().toString();
        // Blank or whitespace-only text, or a missing listener, submits nothing; for example, "  "
        // trims to length 0 and is ignored. The search closes only when the listener returns
        // false, and returning true keeps it open.
        if (query.trim().length() > 0 && queryListener != null && !queryListener.onQueryTextSubmit(query)) {
            closeSearch();
        }
    }
}
