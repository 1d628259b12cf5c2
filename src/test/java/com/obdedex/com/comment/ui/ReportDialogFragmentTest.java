package com.obdedex.com.comment.ui;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.comment.mission.CommentMission;
import com.obdedex.com.comment.model.CommentModel;
import com.obdedex.com.comment.model.CommentResultModel;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.P10Session;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job: report a comment. Nothing in the built code opens this dialog, so it is shown directly on the comment screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void reason(int id, String content) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("content", content);
        server.table("report_reasons").add(r);
    }

    @Test
    public void listsReasonsAndSendsReport() throws Exception {
        P10Session.signIn(server, "wx-reporter");
        reason(1, "spam");
        reason(2, "rude");
        JsonObject work = new JsonObject();
        work.addProperty("event_id", "ev7");
        work.addProperty("uid", 9);
        server.table("events").add(work);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("event_id", "ev7");
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, open).setup().get();

        final CommentModel comment = new CommentModel();
        comment.setId(41);
        final ReportDialogFragment dialog = new ReportDialogFragment();
        final CommentMission mission = new CommentMission(new CommentMission.Callbacks() {
            public void onCommentAdded(CommentResultModel m) { }
            public void onCommentDeleted(CommentModel m) { }
            public void onCommentLikeChange(CommentModel m) { }
            public void onCommentReported(CommentModel m, boolean ok) { }
            public void onProjectReported(ProjectModel p, boolean ok) { }
        });
        dialog.setOnOkClickListener(v -> mission.reportComment(comment, dialog.getSelectedReportItems()));
        dialog.show(a.getSupportFragmentManager(), "report");
        StandIn.waitFor(() -> dialog.getView() != null);
        ListView list = dialog.getView().findViewById(R.id.list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(dialog.getView().findViewById(R.id.btn_ok).isEnabled()); // nothing picked yet

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> server.table("reports").size() == 1);
        JsonObject kept = server.table("reports").get(0);
        assertEquals("comment", kept.get("type").getAsString());
        assertEquals("41", kept.get("id").getAsString());
    }
}
