/*
 * Checks three trend-posting rules under Robolectric. A text post's parameter map must carry its
 * type, topic ids and privacy. The shared TopicSelector must refuse a fourth topic with false and
 * keep three. LocationPresenter must report an error when no fix exists and report the newest
 * simulated fix once GPS is on. TopicSelector is a singleton, so tearDown resets it after each
 * test so that selections do not leak into the next.
 */
package com.obdedex.com.trend;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obdedex.com.location.LocationPresenter;
import com.obdedex.com.location.PosInfo;
import com.obdedex.com.trend.model.Topic;
import com.obdedex.com.trend.model.TrendPostModel;
import com.obdedex.com.trend.post.TopicSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules a trend post rests on: what is sent, the three-topic limit, and locating. */
@RunWith(RobolectricTestRunner.class)
public class TrendRulesTest {

    @After
    public void tearDown() {
        // Without this reset, the topics chosen in atMostThreeTopicsAreKept would stay selected
        // for any later test that uses the selector.
        TopicSelector.getInstance().reset();
    }

    /**
     * Builds a topic whose title is "t" plus its id, so topic(3) has id 3 and title t3; only the
     * id matters to the assertions.
     */
    private static Topic topic(int id) {
        Topic t = new Topic();
        t.setId(id);
        t.setTitle("t" + id);
        return t;
    }

    @Test
    public void textPostSendsTopicsAndPrivacy() {
        TrendPostModel m = new TrendPostModel();
        m.setContent("hello");
        m.setPrivacy(2);
        m.setTopics(new ArrayList<>(Arrays.asList(topic(3), topic(7))));
        Map<String, Object> p = m.toMap();
        assertEquals("text", p.get("type"));
        // The ids 3 and 7 are sent as one string in list order, not as a list object.
        assertEquals("[3,7]", p.get("topic"));
        assertEquals(2, p.get("privacy"));
    }

    @Test
    public void atMostThreeTopicsAreKept() {
        TopicSelector s = TopicSelector.getInstance();
        // The three calls are joined with &&, so a false from any of them skips the rest and fails
        // the assertion.
        assertTrue(s.selectTopic(topic(1)) && s.selectTopic(topic(2)) && s.selectTopic(topic(3)));
        assertFalse(s.selectTopic(topic(4)));
        assertEquals(3, s.getSelectedTopics().size());
    }

    @Test
    public void locatingReportsTheNewestFixOrAnError() {
        // One-element arrays let the anonymous view store results that the test reads after the
        // callbacks have run.
        final PosInfo[] shown = new PosInfo[1];
        final String[] error = new String[1];
        LocationPresenter p = new LocationPresenter(RuntimeEnvironment.getApplication(), new LocationPresenter.LocationResultView() {
            public void showLocation(PosInfo posInfo) { shown[0] = posInfo; }
            public void showLocationError(String msg) { error[0] = msg; }
            public void onGpsStateChange(boolean isEnabled) { }
        });
        p.findLocation();
        // Runs what the lookup posted to the main looper before the callbacks' results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown[0]);
        assertEquals("no location", error[0]);

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setTime(1000);
        // The provider is enabled before the fix is simulated, and findLocation is called again so
        // the presenter sees the new fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        p.findLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // The tolerance of 1e-9 compares the doubles almost exactly, so shown[0] must hold
        // latitude 31.2 and longitude 121.5.
        assertEquals(31.2, shown[0].lat, 1e-9);
        assertEquals(121.5, shown[0].lng, 1e-9);
    }
}
