/*
 * Exercises the comment list on the player screen against the backend: paging under the header,
 * the reload on refresh, the checks made before posting and a successful post. awaitCount waits
 * until the RecyclerView's adapter holds exactly the given number of items, and
 * host.backend.lastRequest then shows what the app sent.
 */
package com.calvazo.id.app.calvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.LoginActivity;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;

public class CommentsTest extends HostedTest {

    private static void awaitCount(final RecyclerView list, final int count) {
        idleUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can be null before the first page arrives and is replaced on
                // refresh, so it is read again on every poll.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void commentsArePagedUnderTheHeader() {
        EasyPlayerActivity player = start(EasyPlayerActivity.class, video("301", "river-lights.mp4"));
        View header = header(player);
        RecyclerView list = (RecyclerView) player.findViewById(R.id.rv);
        awaitCount(list, 6);
        assertEquals(View.GONE, header.findViewById(R.id.layout_no_comment).getVisibility());
        // Scrolling to position 5, the last of the six items, triggers the request for page 1,
        // which brings the count to eight.
        list.scrollToPosition(5);
        awaitCount(list, 8);
        assertEquals(1, host.backend.lastRequest("cli_get_comments").get("pg").getAsInt());
        // Reaching the end again after the shorter second page must not send another request.
        list.scrollToPosition(7);
        AppHost.idleFor(500);
        assertEquals("no page after the last", 1, host.backend.lastRequest("cli_get_comments").get("pg").getAsInt());
        assertEquals(8, list.getAdapter().getItemCount());
        final RecyclerView rows = list;
        idleUntil("the oldest comment last", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows bind only after a layout pass, so each poll advances 16 ms, about one
                // frame, before it looks up position 7.
                AppHost.idleFor(16);
                RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(7);
                return row != null && "Beautiful river shots.".equals(
                        ((TextView) row.itemView.findViewById(R.id.tv_body)).getText().toString());
            }
        });
    }

    @Test
    public void aRefreshLoadsTheNextPageOnce() {
        EasyPlayerActivity player = start(EasyPlayerActivity.class, video("301", "river-lights.mp4"));
        header(player);
        final RecyclerView list = (RecyclerView) player.findViewById(R.id.rv);
        awaitCount(list, 6);
        // The old adapter is kept so the wait can tell the reloaded list apart from the old one,
        // since both hold six items.
        final RecyclerView.Adapter<?> before = list.getAdapter();
        player.onRefresh();
        idleUntil("the reloaded comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != before && list.getAdapter().getItemCount() == 6;
            }
        });
        list.scrollToPosition(5);
        // After the refresh, page 1 must load exactly once; a second load would push the count
        // above eight.
        awaitCount(list, 8);
        AppHost.idleFor(500);
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void postingNeedsTextAndASignedInUser() throws Exception {
        EasyPlayerActivity player = start(EasyPlayerActivity.class, video("111", "island-song.mp4"));
        // Video 111 has no comments, so the header's empty-state layout is shown.
        assertTrue(header(player).findViewById(R.id.layout_no_comment).isShown());
        EditText input = (EditText) player.findViewById(R.id.et_comment);
        player.findViewById(R.id.btn_post).performClick();
        assertEquals(app.getString(R.string.empty_edittext), input.getError());
        input.setText("Lovely songs");
        player.findViewById(R.id.btn_post).performClick();
        // With text but no signed-in user, the post opens LoginActivity and no add request reaches
        // the backend.
        awaitStarted(LoginActivity.class);
        assertNull(host.backend.lastRequest("cli_add_comment"));
    }

    @Test
    public void aPostedCommentIsStoredAndShownAfterTheReload() throws Exception {
        signedInUser("sari@example.com", "secret");
        EasyPlayerActivity player = start(EasyPlayerActivity.class, video("101", "jakarta-nights-1a.mp4"));
        header(player);
        RecyclerView list = (RecyclerView) player.findViewById(R.id.rv);
        awaitCount(list, 3);
        ((EditText) player.findViewById(R.id.et_comment)).setText("Lovely songs");
        player.findViewById(R.id.btn_post).performClick();
        // A successful post must show the success Snackbar, reload the list to four items and
        // empty the input field.
        awaitSnackbar(player.findViewById(R.id.cl), app.getString(R.string.add_comment_success));
        awaitCount(list, 4);
        assertEquals("", ((EditText) player.findViewById(R.id.et_comment)).getText().toString());
        JsonObject request = host.backend.lastRequest("cli_add_comment");
        // The request carries the signed-in user's id, which the backend gives as 1 for this
        // account.
        assertEquals("1", request.get("userId").getAsString());
        final RecyclerView rows = list;
        // The new comment is expected at adapter position 1, ahead of the three older ones.
        rows.scrollToPosition(1);
        idleUntil("the new comment first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.idleFor(16);
                RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
                return row != null && "Lovely songs".equals(
                        ((TextView) row.itemView.findViewById(R.id.tv_body)).getText().toString());
            }
        });
    }
}
