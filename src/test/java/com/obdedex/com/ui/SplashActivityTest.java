package com.obdedex.com.ui;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: the privacy agreement on first start, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void firstStartAsksForAgreementThenOpensHome() {
        assertNotNull(AppState.getInstance());
        SplashActivity splash = launch();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("private_protocol");
        assertNotNull(dialog);
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getDialog().findViewById(R.id.tv_iknow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the second start goes on to the home screen by itself
        SplashActivity again = launch();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("private_protocol"));
        shadowOf(Looper.getMainLooper()).idleFor(SplashActivity.SPLASH_MS, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenTheirPagesInTheApp() {
        SplashActivity splash = launch();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("private_protocol");
        TextView text = dialog.getDialog().findViewById(R.id.tv_content);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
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
        dialog.getDialog().findViewById(R.id.tv_not_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
