/*
 * Tests for search suggestions and paged search results. `search` starts the results screen with a
 * keyword extra. `awaitCount` idles until the list's adapter holds an exact number of items.
 * `refresh` calls `onRefresh` and waits for a new adapter instance. Together they follow how
 * scrolling to the last row loads the next page, and how a refresh starts over from page 0.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.activity.SearchActivity;
import com.calvazo.id.app.calvazo.custom.CustomExpandableTextView;
import com.calvazo.id.app.calvazo.custom.CustomMaterialSearchView;

import java.util.concurrent.Callable;

import org.junit.Test;

public class SearchTest extends HostedTest {

    private SearchActivity search(String keyword) {
        return start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("keyword", keyword));
    }

    private static RecyclerView results(SearchActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv);
    }

    private static void awaitCount(final RecyclerView list, final int count) {
        idleUntil(count + " results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first answer arrives, so it is checked before
                // counting.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    private static void refresh(SearchActivity activity, final RecyclerView list) {
        final RecyclerView.Adapter<?> before = list.getAdapter();
        activity.onRefresh();
        idleUntil("the refreshed list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only once the adapter is a new instance, so a refresh must replace
                // the adapter rather than change the old one.
                return list.getAdapter() != before;
            }
        });
    }

    @Test
    public void typingListsMatchingTitlesAndChoosingOneSearchesIt() {
        HomeActivity home = home();
        CustomMaterialSearchView searchView = (CustomMaterialSearchView) home.findViewById(R.id.search_view);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(searchView.isSearchOpen());
        ((EditText) home.findViewById(R.id.searchTextView)).setText("ar");
        final ListView suggestions = (ListView) home.findViewById(R.id.suggestion_list);
        idleUntil("suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 3;
            }
        });
        assertEquals("ar", host.backend.lastRequest("cli_get_autocomplete").get("kwd").getAsString());
        assertEquals("Jakarta Nights", suggestions.getAdapter().getItem(0));
        assertEquals("Office Karaoke", suggestions.getAdapter().getItem(2));
        assertEquals(View.VISIBLE, suggestions.getVisibility());

        // Picking the first suggestion starts the results screen with that title as the keyword
        // and closes the search view.
        suggestions.performItemClick(null, 0, 0);
        Intent search = awaitStarted(SearchActivity.class);
        assertEquals("Jakarta Nights", search.getStringExtra("keyword"));
        assertFalse(searchView.isSearchOpen());
    }

    @Test
    public void resultsArePagedUntilTheLastPage() {
        SearchActivity activity = search("o");
        assertEquals("o", ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());
        RecyclerView list = results(activity);
        // Keyword "o" gives 5 results on page 0. Scrolling to the last row, index 4, loads page 1,
        // bringing the count to 9.
        awaitCount(list, 5);
        list.scrollToPosition(4);
        awaitCount(list, 9);
        assertEquals(1, host.backend.lastRequest("cli_search_database").get("pg").getAsInt());
        // Scrolling to index 8 sends no further request, so the last page requested stays at 1 and
        // the count stays at 9.
        list.scrollToPosition(8);
        AppHost.idleFor(500);
        assertEquals("no page after nextPage is false", 1, host.backend.lastRequest("cli_search_database").get("pg").getAsInt());
        assertEquals(9, list.getAdapter().getItemCount());

        // A refresh asks for page 0 again and leaves only its 5 results.
        refresh(activity, list);
        assertEquals("a refresh starts over from page 0", 0, host.backend.lastRequest("cli_search_database").get("pg").getAsInt());
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefreshOnTheFirstPageLoadsTheNextPageOnce() {
        SearchActivity activity = search("o");
        RecyclerView list = results(activity);
        awaitCount(list, 5);
        // Refreshing before any scroll, then scrolling to the end, must load page 1 exactly once.
        // The count reaches 9 and is still 9 after another 500 ms.
        refresh(activity, list);
        awaitCount(list, 5);
        list.scrollToPosition(4);
        awaitCount(list, 9);
        AppHost.idleFor(500);
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void aResultShowsItsGenresExpandsItsSynopsisAndOpensThePlayer() {
        SearchActivity activity = search("Island");
        RecyclerView list = results(activity);
        awaitCount(list, 1);
        // The idle lets the list lay out its row, so `getChildAt(0)` is not null.
        AppHost.idleFor(100);
        View row = list.getChildAt(0);
        assertEquals("Island Song", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // "Music" is shown in the first genre label, while labels 2 and 5 are `GONE`, so only that
        // one genre is displayed.
        assertEquals("Music", ((TextView) row.findViewById(R.id.tv_label1)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_label1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_label2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_label5).getVisibility());

        TextView viewMore = (TextView) row.findViewById(R.id.tv_viewmore);
        CustomExpandableTextView synopsis = (CustomExpandableTextView) row.findViewById(R.id.tv_synopsis);
        assertEquals("View more", viewMore.getText().toString());
        // The link text switches as soon as it is clicked. The synopsis only reports its new state
        // after the 500 ms idle.
        viewMore.performClick();
        assertEquals("View less", viewMore.getText().toString());
        AppHost.idleFor(500);
        assertTrue(synopsis.isExpanded());
        viewMore.performClick();
        assertEquals("View more", viewMore.getText().toString());
        AppHost.idleFor(500);
        assertFalse(synopsis.isExpanded());

        // Opening a result passes its id, media URL and poster URL to the player, and closes the
        // search screen.
        row.findViewById(R.id.rp).performClick();
        Intent player = awaitStarted(EasyPlayerActivity.class);
        assertEquals("111", player.getStringExtra("videoId"));
        assertEquals(host.backend.url() + "media/island-song.mp4", player.getStringExtra("url"));
        assertEquals(host.backend.url() + "images/poster-f12.png", player.getStringExtra("poster"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aKeywordWithNoMatchShowsAnEmptyList() {
        SearchActivity activity = search("zzz");
        // A keyword with no match still sends the search request, and the list ends up with zero
        // items.
        awaitCount(results(activity), 0);
        assertEquals("zzz", host.backend.lastRequest("cli_search_database").get("kwd").getAsString());
    }
}
