/*
 * Drives HomeActivity against the backend's initial data. It covers tab titles and colours,
 * switching between the user page and home, rebuilding the category pages, the poster grids on the
 * home tab and the paging of a category tab. userPage finds whichever of LoginFragment or
 * ProfileFragment is present, rows returns a CategoryFragment's row container, and home, category
 * and start come from HostedTest.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.custom.ObservableScrollView;
import com.calvazo.id.app.calvazo.fragment.CategoryFragment;
import com.calvazo.id.app.calvazo.fragment.HomeFragment;
import com.calvazo.id.app.calvazo.fragment.LoginFragment;
import com.calvazo.id.app.calvazo.fragment.ProfileFragment;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;

public class HomeTest extends HostedTest {

    private static Fragment userPage(HomeActivity home) {
        // Returns the first LoginFragment or ProfileFragment in the manager, or null when neither
        // is present.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment || fragment instanceof ProfileFragment) {
                return fragment;
            }
        }
        return null;
    }

    private static ViewGroup rows(CategoryFragment fragment) {
        return (ViewGroup) fragment.getView().findViewById(R.id.ll);
    }

    @Test
    public void tabsAndTheBottomButtonsSwitchPages() {
        HomeActivity home = home();
        // The tab view's first child is its strip, which holds one TextView per tab.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.viewpagertab)).getChildAt(0);
        String[] titles = {"Home", "Original", "Drama", "Comedy", "Premium"};
        assertEquals(titles.length, tabStrip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabStrip.getChildAt(i)).getText().toString());
        }
        TextView premium = (TextView) tabStrip.getChildAt(4);
        // Premium starts with the tab_brown background and a drawable in the top slot, index 1 of
        // the compound drawables.
        assertEquals(app.getResources().getColor(R.color.tab_brown), ((ColorDrawable) premium.getBackground()).getColor());
        assertNotNull(premium.getCompoundDrawables()[1]);

        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Page 1 is home and page 0 is the user page; pressing back on the user page returns home
        // instead of finishing the activity.
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.btn_user).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(userPage(home) instanceof LoginFragment);
        home.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.findViewById(R.id.btn_user).performClick();
        // The home button likewise returns from the user page to page 1.
        home.findViewById(R.id.btn_home).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tappingATabRecoloursOnlyThePremiumTabWhereverItStands() {
        // This initial data puts Premium second, at index 1, to show that its colouring follows
        // the tab itself and not a fixed position.
        new SessionManager(app).setInitialData("[{\"t_id\":\"2\",\"t_name\":\"Premium\",\"data\":[]},"
                + "{\"t_id\":\"3\",\"t_name\":\"Drama\",\"data\":[]}]");
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.viewpagertab)).getChildAt(0);
        TextView premium = (TextView) tabStrip.getChildAt(1);
        premium.performClick();
        // Tapping Premium turns it green; tapping another tab sets it back to tab_brown and gives
        // the other tab no background.
        assertEquals(app.getResources().getColor(R.color.green), ((ColorDrawable) premium.getBackground()).getColor());
        tabStrip.getChildAt(2).performClick();
        assertEquals(app.getResources().getColor(R.color.tab_brown), ((ColorDrawable) premium.getBackground()).getColor());
        assertNull(tabStrip.getChildAt(2).getBackground());
    }

    @Test
    public void theCategoryPagesComeBackWhenTheHomePagesViewIsMadeAgain() {
        HomeActivity home = home();
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) {
                // Detaching and reattaching destroys and rebuilds the HomeFragment's view, and
                // commitNow applies each step at once, so the check runs on the rebuilt view.
                home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
                home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
            }
        }
        assertTrue(AppHost.texts(home).contains("Calvazo Originals"));
    }

    @Test
    public void signedInUserPageIsTheProfile() throws Exception {
        // Signing in before the activity starts makes the user button open ProfileFragment instead
        // of LoginFragment.
        signedInUser("sari@example.com", "secret");
        HomeActivity home = home();
        home.findViewById(R.id.btn_user).performClick();
        assertTrue(userPage(home) instanceof ProfileFragment);
    }

    @Test
    public void homeTabShowsARowPerCategoryAndOpensThePlayer() {
        HomeActivity home = home();
        ViewGroup rows = rows(category(home, "0"));
        // Category 0 is the home tab: four rows, each with a title and a grid of posters.
        assertEquals(4, rows.getChildCount());
        ViewGroup original = (ViewGroup) rows.getChildAt(0);
        assertEquals("Calvazo Originals", ((TextView) original.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout originalGrid = (LinearLayout) original.findViewById(R.id.gv);
        // Four portrait posters at three per row need two grid rows, the first holding 3, while
        // two landscape posters at two per row need only one.
        assertEquals("four portrait posters make rows of three and one", 2, originalGrid.getChildCount());
        assertEquals(3, ((ViewGroup) originalGrid.getChildAt(0)).getChildCount());
        LinearLayout comedyGrid = (LinearLayout) rows.getChildAt(2).findViewById(R.id.gv);
        assertEquals("two landscape posters share one row", 1, comedyGrid.getChildCount());
        assertEquals(2, ((ViewGroup) comedyGrid.getChildAt(0)).getChildCount());

        ((ViewGroup) originalGrid.getChildAt(0)).getChildAt(1).findViewById(R.id.iv).performClick();
        // The second poster in the first grid row is video 102, and opening the player also
        // finishes the home activity.
        Intent player = awaitStarted(EasyPlayerActivity.class);
        assertEquals(host.backend.url() + "media/jakarta-nights-1b.mp4", player.getStringExtra("url"));
        // The lookup defaults to true, so reading false proves the extra was sent as false.
        assertFalse(player.getBooleanExtra("isYoutube", true));
        assertEquals("102", player.getStringExtra("videoId"));
        assertEquals(host.backend.url() + "images/poster-102.png", player.getStringExtra("poster"));
        assertTrue(player.hasExtra("categoryPosition"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeTabBannerOpensTheFeaturedYoutubeVideo() {
        HomeActivity home = home();
        // Row 2's own image is the banner; its intent passes the video's YouTube key as url and
        // leaves isYoutube out.
        rows(category(home, "0")).getChildAt(2).findViewById(R.id.iv).performClick();
        Intent player = awaitStarted(EasyPlayerActivity.class);
        assertEquals("OfficeKara1", player.getStringExtra("url"));
        assertFalse(player.hasExtra("isYoutube"));
        assertEquals("401", player.getStringExtra("videoId"));
        assertEquals(host.backend.url() + "images/banner-comedy.png", player.getStringExtra("poster"));
    }

    @Test
    public void categoryTabPagesOnScrollingUntilAnEmptyPage() {
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 of the category pager is the category with id 3.
        final CategoryFragment drama = category(home, "3");
        final ViewGroup rows = rows(drama);
        assertNull("the first page waits for the delay", host.backend.lastRequest("cli_get_video_list_old"));
        // Polling in 100 ms steps of looper time lets the delay pass until five rows arrive.
        idleUntil("first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(100);
                return rows.getChildCount() == 5;
            }
        });

        final ObservableScrollView scroll = (ObservableScrollView) drama.getView().findViewById(R.id.sc);
        // This scroll triggers the next request, with cat 3, lim 5 and fid 35, and two more rows
        // arrive, giving seven.
        scroll.scrollTo(0, 50);
        idleUntil("second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(100);
                return rows.getChildCount() == 7;
            }
        });
        JsonObject second = host.backend.lastRequest("cli_get_video_list_old");
        assertEquals("3", second.get("cat").getAsString());
        assertEquals("5", second.get("lim").getAsString());
        assertEquals("35", second.get("fid").getAsString());

        scroll.scrollTo(0, 100);
        idleUntil("empty page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(100);
                // The third request, sent with fid 37 after seven rows, gets an empty page; the
                // wait watches fid rather than the row count because an empty page adds no rows.
                return "37".equals(host.backend.lastRequest("cli_get_video_list_old").get("fid").getAsString());
            }
        });
        AppHost.idleFor(1500);
        final JsonObject last = host.backend.lastRequest("cli_get_video_list_old");
        scroll.scrollTo(0, 150);
        AppHost.idleFor(1500);
        // Compared by identity: the same lastRequest object shows that no request followed the
        // empty page despite the further scroll.
        assertTrue("no request after the empty page", last == host.backend.lastRequest("cli_get_video_list_old"));
        assertEquals(7, rows.getChildCount());

        FloatingActionButton top = (FloatingActionButton) drama.getView().findViewById(R.id.fab);
        // drawFrame delivers the scroll change that the host never reports on its own, and the
        // back-to-top button then shows.
        AppHost.drawFrame(scroll);
        AppHost.idleFor(500);
        assertTrue(top.isShown());
        top.performClick();
        // Sixty frames of 16 ms, about one second, let the scroller started by the click run all
        // the way to the top.
        for (int frame = 0; frame < 60; frame++) {
            AppHost.idleFor(16);
            AppHost.drawFrame(scroll);
        }
        assertEquals(0, scroll.getScrollY());
        AppHost.idleFor(500);
        // Once at the top, the button hides again after another half second.
        assertFalse(top.isShown());
    }
}
