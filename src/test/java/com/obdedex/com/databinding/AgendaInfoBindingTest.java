/*
 * Exercises AgendaInfoFragment with a user signed in on the StandIn server. show() saves a named
 * default agenda through ScheduleController, wraps it in an AgendaInstance with the repeat flag
 * and the agenda's length as duration, and shows the fragment in a bare AppCompatActivity. Tests
 * reach the binding through DataBindingUtil and press the delete button, found by its label text.
 * They then read the status back through queryAgendas, so each check is made on the stored row and
 * not on the in-memory agenda.
 */
package com.obdedex.com.databinding;

import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.AgendaInstance;
import com.obdedex.com.schedule.ScheduleController;
import com.obdedex.com.schedule.ui.AgendaInfoFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agenda info panel (job 22): AgendaInfoFragment binds the agenda through AgendaInfoBinding and
 * its delete button reaches the controller. (Nothing in the app opens this panel yet.)
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaInfoBindingTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13800000041");
    }

    @After
    public void tearDown() {
        server.stop();
        ApiManager.release();
    }

    private AgendaInfoFragment show(String name, boolean repeat) {
        Agenda agenda = ScheduleController.getInstance().createDefaultAgenda();
        agenda.setName(name);
        assertTrue(ScheduleController.getInstance().saveAgenda(agenda));
        AgendaInstance instance = new AgendaInstance();
        instance.agenda = agenda;
        instance.repeat = repeat;
        // Duration is the same agenda's end minus its begin, so the instance covers exactly the
        // saved time span.
        instance.duration = agenda.getEndTime() - agenda.getBeginTime();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AgendaInfoFragment panel = new AgendaInfoFragment();
        panel.setInstance(instance, agenda.getBeginTime());
        panel.show(host.getSupportFragmentManager(), "info");
        // show() only commits the fragment transaction; idling the main looper runs it, so
        // getView() is non-null when the tests read the binding.
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * TextView whose text equals the given string, or null if there is none.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks up the agenda by id among its user's agendas from queryAgendas(uid, 0, 0) and returns
     * the stored status, failing the test when no row matches.
     */
    private static int status(Agenda agenda) {
        for (Agenda a : ScheduleController.getInstance().queryAgendas(agenda.getUid(), 0, 0)) {
            if (a.getId().equals(agenda.getId())) {
                return a.getStatus();
            }
        }
        throw new AssertionError("not stored");
    }

    @Test
    public void eachAgendaIsBoundAndASingleOneIsDeletedAtOnce() {
        AgendaInfoFragment dentist = show("Dentist", false);
        AgendaInfoFragment gym = show("Gym", false);
        AgendaInfoBinding binding = DataBindingUtil.getBinding(dentist.getView());
        assertEquals("Dentist", binding.nameView.getText().toString());
        assertEquals("Gym", ((AgendaInfoBinding) DataBindingUtil.getBinding(gym.getView())).nameView.getText().toString());

        // Only the Dentist panel's delete button is pressed, so Gym's stored status must stay
        // other than -2; this shows the delete acts on the bound agenda alone.
        text(dentist.getView(), "删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A non-repeating agenda's stored status becomes -2 at once, and its panel is no longer
        // added.
        assertEquals(-2, status(binding.getAgenda()));
        assertFalse(dentist.isAdded());
        assertNotEquals(-2, status(((AgendaInfoBinding) DataBindingUtil.getBinding(gym.getView())).getAgenda()));
    }

    @Test
    public void aRepeatingAgendaAsksWhichDatesToDelete() {
        AgendaInfoFragment weekly = show("Yoga", true);
        text(weekly.getView(), "删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For a repeating instance, delete opens a dialog instead: the panel stays added and the
        // stored status is not -2.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(weekly.isAdded());
        assertNotEquals(-2, status(((AgendaInfoBinding) DataBindingUtil.getBinding(weekly.getView())).getAgenda()));
    }
}
