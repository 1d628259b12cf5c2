/*
 * Covers the print preview screens one at a time with Robolectric. PrinterPreviewActivity runs
 * against the server from StandIn.start(); OrderComfirmActivity, CoverSelectActivity,
 * FirstPageView and TitlePageActivity run without a server. A screen is launched by calling its
 * static start method on a plain host Activity. The intent that call started is read back through
 * the shadow and passed to Robolectric.buildActivity. Goods are parsed from JSON with Gson; list
 * fields such as page_num and price are JSON arrays held inside strings.
 */
package com.obdedex.com.print;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obdedex.com.R;
import com.obdedex.com.print.goods.PrintGoods;
import com.obdedex.com.print.goods.PrintGoodsItem;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.print.order.ui.OrderComfirmActivity;
import com.obdedex.com.print.preview.model.PageData;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.ui.CoverSelectActivity;
import com.obdedex.com.print.preview.ui.PrinterPreviewActivity;
import com.obdedex.com.print.preview.ui.TitlePageActivity;
import com.obdedex.com.print.preview.view.FirstPageView;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview shows the book; an order needs an address; the preview's cover choice returns the chosen cover; the title page returns preface and author. */
@RunWith(RobolectricTestRunner.class)
public class PrintPreviewTest {

    /**
     * Only valid after a start method has called startActivityForResult on host, because otherwise
     * there is no intent to read.
     */
    private static Intent startedBy(Activity host) {
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void thePreviewShowsTheBookBetweenItsCoversAndTitlePages() throws Exception {
        StandInServer server = StandIn.start();
        try {
            StandIn.signIn(server, "13800000099");
            // Only the id and title are set; the preview looks on the device for journals of book
            // 5, and none were saved.
            Book book = new Book();
            book.setBookId(5);
            book.setTitle("Our year");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // start only launches the preview; the intent it started is taken from the host to
            // build the preview.
            PrinterPreviewActivity.start(host, book, goods());
            Intent started = shadowOf(host).getNextStartedActivity();
            PrinterPreviewActivity preview = Robolectric.buildActivity(PrinterPreviewActivity.class, started).setup().get();
            ViewPager pages = preview.findViewById(R.id.viewPager);
            StandIn.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 5); // covers, title pages; an own book's journals are local (none yet)
        } finally {
            server.stop();
        }
    }

    /**
     * Two goods items, i1 named Blue and i2 named Red, with no page or price options; the preview
     * test and the cover choice test use them.
     */
    private static PrintGoods goods() {
        return new Gson().fromJson("{\"data\":[{\"id\":\"i1\",\"cover_name\":\"Blue\"},{\"id\":\"i2\",\"cover_name\":\"Red\"}]}", PrintGoods.class);
    }

    /** A book of this many pages, with one 24-page option, opened from its preview in the order form. */
    private static OrderComfirmActivity orderOf(int pageCount) {
        // One option with id 1, price 4800 and 24 pages.
        PrintGoods goods = new Gson().fromJson("{\"data\":[{\"id\":\"i1\",\"page_num_id\":\"[1]\",\"price\":\"[4800]\","
                + "\"old_price\":\"[0]\",\"page_num\":\"[24]\",\"page_num_des\":\"[\\\"24\\\"]\"}]}", PrintGoods.class);
        PrintBook book = new PrintBook();
        book.setGoods(goods.getItems().get(0));
        List<PageData> pages = new ArrayList<>();
        // Empty PageData entries; only their count affects which page options fit the book.
        for (int i = 0; i < pageCount; i++) pages.add(new PageData());
        book.setPages(pages);
        Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
        // start is called on a plain Activity, and the intent it started for a result is used to
        // build the order form.
        OrderComfirmActivity.start(preview, book, goods);
        return Robolectric.buildActivity(OrderComfirmActivity.class,
                shadowOf(preview).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void anOrderIsNotSubmittedWithoutAnAddress() {
        OrderComfirmActivity order = orderOf(6);
        // No address was picked, so submit shows a toast and the form stays open.
        order.findViewById(R.id.onClickSubmit).performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
    }

    @Test
    public void aBookLongerThanEveryPageOptionStillOpensItsOrder() {
        // Of the 35 pages, 5 are covers and title pages, which leaves 30, more than the only
        // option's 24.
        OrderComfirmActivity order = orderOf(35); // 30 pages between covers and title pages
        // the 24-page option can't hold the book: it is offered disabled and nothing is chosen
        View option = ((ViewGroup) order.findViewById(R.id.pageList)).getChildAt(0);
        assertFalse(option.isEnabled());
        assertFalse(option.isSelected());
        assertFalse(order.isFinishing());
    }

    @Test
    public void theCoverChoiceReturnsTheCoverTheBookHad() {
        PrintGoods goods = goods();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // i2 is passed as the cover the book already had.
        CoverSelectActivity.start(host, "i2", goods);
        CoverSelectActivity covers = Robolectric.buildActivity(CoverSelectActivity.class, startedBy(host)).setup().get();
        // Runs the delayed main-looper work from the screen's setup before back is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Leaving with back, without a new choice, still returns RESULT_OK carrying item i2.
        covers.findViewById(R.id.back).performClick();
        ShadowActivity shadow = shadowOf(covers);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("i2", ((PrintGoodsItem) shadow.getResultIntent().getParcelableExtra(CoverSelectActivity.EXTRA_DATA)).getItemId());
    }

    @Test
    public void aTapOnTheTitlePageReachesItsEditListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FirstPageView titlePage = new FirstPageView(host);
        List<View> tapped = new ArrayList<>();
        // Each call of the listener adds the view it is given, so one click must produce exactly
        // one entry.
        titlePage.setEditClickListener(tapped::add);
        titlePage.performClick();
        assertEquals(1, tapped.size());
    }

    @Test
    public void theTitlePageNeedsAPrefaceAndAnAuthor() {
        // Started without extras, so both fields hold only what the test types.
        ActivityController<TitlePageActivity> c = Robolectric.buildActivity(TitlePageActivity.class).setup();
        TitlePageActivity page = c.get();
        ((EditText) page.findViewById(R.id.edit_preface)).setText("Our year");
        // With only a preface filled, save keeps the screen open.
        page.findViewById(R.id.tv_save).performClick();
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.edit_author)).setText("Anna");
        page.findViewById(R.id.tv_save).performClick();
        assertTrue(page.isFinishing());
        // The result carries the two fields under the keys author and preface.
        assertEquals("Anna", shadowOf(page).getResultIntent().getStringExtra("author"));
        assertEquals("Our year", shadowOf(page).getResultIntent().getStringExtra("preface"));
    }
}
