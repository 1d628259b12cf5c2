/*
 * Launches SplashActivity repeatedly against a fresh server per test and checks which screen it
 * opens next. The first launch shows the private_protocol agreement dialog and starts nothing
 * until the user agrees or declines. Later launches skip the dialog and open HomeActivity after
 * SplashActivity.SPLASH_MS. splashConfig puts a PNG and a JSON config into the server's file map,
 * and agreeOnFirstStart lets the first launch fetch them. A later launch then shows the stored
 * picture for the config's duration with a tappable link, or, when the config's window has passed,
 * shows nothing and never requests the picture.
 */
package com.obdedex.com.ui;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.splash.SplashManager;
import com.obdedex.com.web.MoriWebViewActivity;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: the privacy agreement on first start, the server's splash picture, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so files and recorded calls do not carry over
     * between tests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Draining the main looper lets work posted during setup run before the test inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void firstStartAsksForAgreementThenOpensHome() {
        assertNotNull(AppState.getInstance());
        SplashActivity splash = launch();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("private_protocol");
        assertNotNull(dialog);
        // Until the agreement is answered, no activity has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getDialog().findViewById(R.id.tv_iknow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Agreeing both opens Home and finishes the splash.
        assertTrue(splash.isFinishing());

        // the second start goes on to the home screen by itself
        SplashActivity again = launch();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("private_protocol"));
        // The agreement is remembered, so this launch only waits SPLASH_MS before opening Home.
        shadowOf(Looper.getMainLooper()).idleFor(SplashActivity.SPLASH_MS, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenTheirPagesInTheApp() {
        SplashActivity splash = launch();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("private_protocol");
        TextView text = dialog.getDialog().findViewById(R.id.tv_content);
        // The agreement text holds exactly two clickable spans, and each opens WebViewActivity
        // with its own title.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calling onClick directly takes the place of tapping the span's text.
        links[0].onClick(text);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Mori用户服务协议", page.getStringExtra(WebViewActivity.EXTRA_TITLE));
        links[1].onClick(text);
        assertEquals("Mori个人信息保护政策", shadowOf(splash).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_TITLE));
    }

    @Test
    public void decliningTheAgreementClosesTheApp() {
        SplashActivity splash = launch();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("private_protocol");
        // Declining finishes the splash without starting any screen.
        dialog.getDialog().findViewById(R.id.tv_not_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The splash config the server keeps: a picture on the image host, its link, its window and time. */
    private void splashConfig(String overdue) throws Exception {
        // A blank 60x80 RGB image is encoded as a real PNG so the app can decode it; it is served
        // with status 200 at the path the config's url names.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        server.files.put("common/splash/summer.png", new StandInServer.Raw(200, png.toByteArray(), "image/png"));
        JsonObject config = new JsonObject();
        config.addProperty("url", "common/splash/summer.png");
        config.addProperty("android_link", "http://events.app.example/summer");
        config.addProperty("show", true);
        // The caller's overdue value closes the window that start_time opens; duration is 3000 ms,
        // which the picture test waits out in full.
        config.addProperty("start_time", "2020-01-01 00:00:00 +0800");
        config.addProperty("overdue", overdue);
        config.addProperty("duration", 3000);
        server.files.put("common/splash/config.json",
                new StandInServer.Raw(200, config.toString().getBytes(StandardCharsets.UTF_8), "application/json"));
    }

    private String nextScreen(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Pops the next started activity and returns its class name, or null when nothing was
        // started.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The first start: the agreement, agreed to; meanwhile the launcher fetches the splash config. */
    private void agreeOnFirstStart() {
        SplashActivity first = launch();
        // The splash image stays hidden on the first start.
        assertEquals(View.GONE, first.findViewById(R.id.splash_image).getVisibility());
        ((DialogFragment) first.getSupportFragmentManager().findFragmentByTag("private_protocol"))
                .getDialog().findViewById(R.id.tv_iknow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), nextScreen(first));
    }

    @Test
    public void theServersSplashPictureShowsForItsTimeAndItsLinkOpens() throws Exception {
        splashConfig("2099-12-31 23:59:59 +0800");
        agreeOnFirstStart();
        // The download runs in the background; once the stored last-downloaded url equals the
        // picture's path, it has finished before the next launch.
        StandIn.waitFor(() -> "common/splash/summer.png".equals(PrefsUtil.getStringPref(SplashManager.PREFS_NAME,
                RuntimeEnvironment.getApplication(), SplashManager.KEY_LAST_DOWNLOADED_URL, null)));

        // the next start shows the picture for the config's 3 s, not the usual 1 s, then Home
        SplashActivity second = launch();
        ImageView picture = second.findViewById(R.id.splash_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        // SPLASH_MS (1 s) passes with nothing opened; the 2000 ms below brings the total to the
        // config's 3000 ms, when Home opens.
        shadowOf(Looper.getMainLooper()).idleFor(SplashActivity.SPLASH_MS, TimeUnit.MILLISECONDS);
        assertNull(nextScreen(second));
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), nextScreen(second));

        // a tap on the picture opens Home and, over it, the picture's link
        SplashActivity third = launch();
        third.findViewById(R.id.splash_image).performClick();
        // The queue holds the web page first and Home second, both started by the one tap.
        Intent link = shadowOf(third).getNextStartedActivity();
        assertEquals(MoriWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://events.app.example/summer", link.getStringExtra(MoriWebViewActivity.EXTRA_URL));
        assertEquals(HomeActivity.class.getName(), nextScreen(third));
        assertTrue(third.isFinishing());
    }

    @Test
    public void aSplashPastItsWindowIsNotShown() throws Exception {
        splashConfig("2020-06-01 00:00:00 +0800");
        agreeOnFirstStart();
        // A positive stored overdue value shows that the config was fetched and saved.
        StandIn.waitFor(() -> PrefsUtil.getLongPref(SplashManager.PREFS_NAME, RuntimeEnvironment.getApplication(),
                SplashManager.KEY_OVERDUE, 0) > 0);

        SplashActivity second = launch();
        assertEquals(View.GONE, second.findViewById(R.id.splash_image).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(SplashActivity.SPLASH_MS, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), nextScreen(second));
        // With the window past, the picture is never requested from the server.
        assertFalse(server.calls().contains("GET common/splash/summer.png"));
    }
}
