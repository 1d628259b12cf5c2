package com.obdedex.com.print;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdedex.com.R;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.print.order.ui.MyOrderListActivity;
import com.obdedex.com.print.order.ui.OrderAddressActivity;
import com.obdedex.com.print.order.ui.OrderComfirmActivity;
import com.obdedex.com.print.preview.ui.PrinterPreviewActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A book of two journals, chosen on the print page, is previewed and ordered with an
 * address picked on the region wheels; the order is created on the server with its goods' title, cover and page
 * option, its payment (a stand-in) answers unpaid, so the order stays unpaid, and my orders list it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintOrderTest {

    /** The intent as another screen gets it on a device: its extras copied through a Parcel. */
    private static Intent parceled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** A book of the user on the server, with journals of two pages each on the device. */
    private static void book(StandInServer server, int uid, int bookId, String title, String... journals) {
        JsonObject book = new JsonObject();
        book.addProperty("uid", uid);
        book.addProperty("book_id", bookId);
        book.addProperty("title", title);
        book.addProperty("event_num", journals.length);
        server.table("books").add(book);
        for (String id : journals) {
            ProjectModel journal = ProjectService.createNewProject();
            journal.setUid(uid);
            journal.setBookId(bookId);
            journal.setEventId(id);
            journal.setLocalId(id);
            journal.setPageCount(2);
            journal.setSaved(true); // already on the server: nothing to sync first
            ApiManager.getDatabase().save(journal);
        }
    }

    @Test
    public void aBookChosenOnThePrintPageIsOrderedWithAPickedAddressAndListedWithItsCoverAndPages() throws Exception {
        StandInServer server = StandIn.start();
        try {
            int uid = StandIn.signIn(server, "13800000089").getId();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", png);
            server.files.put("print/head.png", new StandInServer.Raw(200, png.toByteArray(), "image/png"));
            book(server, uid, 5, "Our year", "e1", "e2");
            book(server, uid, 6, "Trip", "e3");
            JsonObject goods = new JsonObject();
            goods.addProperty("id", "g1");
            goods.add("data", JsonParser.parseString("[{\"id\":\"i1\",\"title\":\"A5 book\",\"cover_name\":\"Blue\",\"cover_head\":\""
                    + server.baseUrl() + "print/head.png\",\"cover_preview\":\"" + server.baseUrl() + "print/head.png\","
                    + "\"page_num_id\":\"[1,2]\",\"price\":\"[4800,6800]\",\"old_price\":\"[0,0]\",\"page_num\":\"[24,48]\","
                    + "\"page_num_des\":\"[\\\"24页\\\",\\\"48页\\\"]\"}]"));
            server.table("print_goods").add(goods);
            // The preview draws its covers on an io thread (HeadPageUtil: ImageView.setImageURI) while other threads
            // decode too; the native runtime sets up its JNI class table on first use and aborts the JVM when two
            // threads do that first use at once. One decode on the main thread first sets the table up.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            File warm = File.createTempFile("head", ".png");
            Files.write(warm.toPath(), png.toByteArray());
            new ImageView(host).setImageURI(Uri.fromFile(warm));

            // Market -> print page -> its print button: the user's books are listed and one is chosen
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            StandIn.waitFor(() -> BookManager.queryBooks(true).size() == 2); // the app has fetched the user's books
            home.findViewById(R.id.layout_store).performClick();
            StandIn.waitFor(() -> PrintStartTest.printPage(home) != null && PrintStartTest.printPage(home).mMoriWebView != null);
            PrintStartTest.printPage(home).mMoriWebView.getJSInterface().print("{\"id\":\"g1\"}");
            StandIn.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("print-select-book") != null);
            View choose = home.getSupportFragmentManager().findFragmentByTag("print-select-book").getView();
            ListView books = choose.findViewById(R.id.listView);
            StandIn.waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
            choose.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            choose.layout(0, 0, 1080, 1920); // the rows are drawn
            int ours = "Our year".equals(((Book) books.getAdapter().getItem(0)).getTitle()) ? 0 : 1;
            assertEquals("Our year", ((TextView) books.getChildAt(ours).findViewById(R.id.text_title)).getText().toString());
            books.performItemClick(books.getChildAt(ours), ours, ours);
            choose.findViewById(R.id.text_comfirm).performClick();
            Intent previewIntent = shadowOf(home).getNextStartedActivity();
            shadowOf(home).clearNextStartedActivities(); // each screen below reads the one it starts
            PrinterPreviewActivity preview = Robolectric.buildActivity(PrinterPreviewActivity.class, previewIntent).setup().get();
            ViewPager pages = preview.findViewById(R.id.viewPager);
            StandIn.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 9); // 2 journals of 2 pages

            preview.findViewById(R.id.tv_order).performClick();
            StandIn.waitFor(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
            Intent orderIntent = parceled(shadowOf(preview).getNextStartedActivityForResult().intent);
            shadowOf(preview).clearNextStartedActivities();
            OrderComfirmActivity order = Robolectric.buildActivity(OrderComfirmActivity.class, orderIntent).setup().get();
            ((ViewGroup) order.findViewById(R.id.pageList)).getChildAt(1).performClick(); // 48 pages
            order.findViewById(R.id.addOrderAddress).performClick();
            Intent asked = shadowOf(order).getNextStartedActivityForResult().intent;
            shadowOf(order).clearNextStartedActivities();
            OrderAddressActivity address = Robolectric.buildActivity(OrderAddressActivity.class, asked).setup().get();
            ((EditText) address.findViewById(R.id.edit_name)).setText("Li Lei");
            ((EditText) address.findViewById(R.id.edit_phone)).setText("13800138000");
            OrderAddressTest.pickDistrict(address, 1, 1, 2);
            ((EditText) address.findViewById(R.id.edit_detailAddress)).setText("1 Long Street");
            address.findViewById(R.id.callSave).performClick();
            shadowOf(order).receiveResult(asked, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

            order.findViewById(R.id.onClickSubmit).performClick();
            StandIn.waitFor(() -> !server.table("print_orders").isEmpty());
            JsonObject created = server.table("print_orders").get(0);
            assertEquals("Li Lei", created.get("name").getAsString());
            assertEquals("海淀区", created.get("area").getAsString());
            assertEquals("1 Long Street", created.get("address").getAsString());
            assertEquals("A5 book", created.get("title").getAsString());
            assertEquals(server.baseUrl() + "print/head.png", created.get("cover_preview").getAsString());
            // the book's last page is an image of the server the app is set to, and it serves it
            String printJson = created.get("print_json").getAsString();
            String bookJson = new String(server.files.get(printJson.substring(server.baseUrl().length())).body, StandardCharsets.UTF_8);
            String lastPage = server.baseUrl() + "common/print/book_last_page.jpg";
            assertTrue(bookJson.contains(lastPage));
            HttpURLConnection image = (HttpURLConnection) new URL(lastPage).openConnection();
            assertEquals(200, image.getResponseCode());
            assertEquals("image/jpeg", image.getContentType());

            StandIn.waitFor(() -> order.getSupportFragmentManager().findFragmentByTag("print-order-pay") != null);
            PayDialogFragment pay = (PayDialogFragment) order.getSupportFragmentManager().findFragmentByTag("print-order-pay");
            pay.getView().findViewById(R.id.payment).performClick();
            StandIn.waitFor(() -> server.calls().contains("POST api/print/pay"));
            StandIn.waitFor(() -> pay.getView().findViewById(R.id.progressMask).getVisibility() != android.view.View.VISIBLE);
            assertEquals(1, created.get("status").getAsInt());
            assertFalse(order.isFinishing());

            // Home -> Mine -> orders: the order shows its goods' cover and the page option chosen
            HomeActivity mine = AccountSteps.mine();
            AccountSteps.tap(mine, R.id.layout_order_print);
            MyOrderListActivity list = AccountSteps.next(mine, MyOrderListActivity.class);
            RecyclerView rv = list.findViewById(R.id.recycleView);
            StandIn.waitFor(() -> ((BaseRecyclerAdapter) rv.getAdapter()).getDataCount() == 1);
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 4000);
            View row = rv.getLayoutManager().findViewByPosition(0);
            assertEquals("封面类型：Blue", ((TextView) row.findViewById(R.id.text_face)).getText().toString());
            assertEquals("页数规格：48页", ((TextView) row.findViewById(R.id.text_print_style)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
