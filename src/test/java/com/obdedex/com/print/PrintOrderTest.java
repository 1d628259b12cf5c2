package com.obdedex.com.print;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.print.goods.PrintGoods;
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
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 30 and 33: a book of two journals is previewed and ordered with an address; the order is created on the
 * server with it, and its payment (a stand-in) answers unpaid, so the order stays unpaid. */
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

    @Test
    public void aPreviewedBookIsOrderedWithAnAddressAndThePaymentStaysUnpaid() throws Exception {
        StandInServer server = StandIn.start();
        try {
            int uid = StandIn.signIn(server, "13800000089").getId();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", png);
            server.files.put("print/head.png", new StandInServer.Raw(200, png.toByteArray(), "image/png"));
            for (String id : new String[]{"e1", "e2"}) {
                ProjectModel journal = ProjectService.createNewProject();
                journal.setUid(uid);
                journal.setBookId(5);
                journal.setEventId(id);
                journal.setLocalId(id);
                journal.setPageCount(2);
                journal.setSaved(true); // already on the server: nothing to sync first
                ApiManager.getDatabase().save(journal);
            }
            Book book = new Book();
            book.setBookId(5);
            book.setUid(uid);
            book.setTitle("Our year");
            PrintGoods goods = new Gson().fromJson("{\"data\":[{\"id\":\"i1\",\"cover_name\":\"Blue\",\"cover_head\":\""
                    + server.baseUrl() + "print/head.png\",\"page_num_id\":\"[1]\",\"price\":\"[4800]\",\"old_price\":\"[0]\","
                    + "\"page_num\":\"[24]\",\"page_num_des\":\"[\\\"24\\\"]\"}]}", PrintGoods.class);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // The preview draws its covers on an io thread (HeadPageUtil: ImageView.setImageURI) while other threads
            // decode too; the native runtime sets up its JNI class table on first use and aborts the JVM when two
            // threads do that first use at once. One decode on the main thread first sets the table up.
            File warm = File.createTempFile("head", ".png");
            Files.write(warm.toPath(), png.toByteArray());
            new ImageView(host).setImageURI(Uri.fromFile(warm));
            PrinterPreviewActivity.start(host, book, goods);
            PrinterPreviewActivity preview = Robolectric.buildActivity(PrinterPreviewActivity.class,
                    shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
            ViewPager pages = preview.findViewById(R.id.viewPager);
            StandIn.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 9); // 2 journals of 2 pages

            preview.findViewById(R.id.tv_order).performClick();
            StandIn.waitFor(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
            OrderComfirmActivity order = Robolectric.buildActivity(OrderComfirmActivity.class,
                    parceled(shadowOf(preview).getNextStartedActivityForResult().intent)).setup().get();
            order.findViewById(R.id.addOrderAddress).performClick();
            Intent asked = shadowOf(order).getNextStartedActivityForResult().intent;
            OrderAddressActivity address = Robolectric.buildActivity(OrderAddressActivity.class, asked).setup().get();
            ((EditText) address.findViewById(R.id.edit_name)).setText("Li Lei");
            ((EditText) address.findViewById(R.id.edit_phone)).setText("13800138000");
            ((TextView) address.findViewById(R.id.text_district)).setText("北京市东城区");
            ((EditText) address.findViewById(R.id.edit_detailAddress)).setText("1 Long Street");
            address.findViewById(R.id.callSave).performClick();
            shadowOf(order).receiveResult(asked, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

            order.findViewById(R.id.onClickSubmit).performClick();
            StandIn.waitFor(() -> !server.table("print_orders").isEmpty());
            JsonObject created = server.table("print_orders").get(0);
            assertEquals("Li Lei", created.get("name").getAsString());
            assertEquals("1 Long Street", created.get("address").getAsString());
            StandIn.waitFor(() -> order.getSupportFragmentManager().findFragmentByTag("print-order-pay") != null);
            PayDialogFragment pay = (PayDialogFragment) order.getSupportFragmentManager().findFragmentByTag("print-order-pay");
            pay.getView().findViewById(R.id.payment).performClick();
            StandIn.waitFor(() -> server.calls().contains("POST api/print/pay"));
            StandIn.waitFor(() -> pay.getView().findViewById(R.id.progressMask).getVisibility() != android.view.View.VISIBLE);
            assertEquals(1, created.get("status").getAsInt());
            assertFalse(order.isFinishing());
        } finally {
            server.stop();
        }
    }
}
