package com.obdedex.com.editor.resource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.R;
import com.obdedex.com.account.RechargeActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.resource.collect.ResourceCollector;
import com.obdedex.com.editor.resource.model.BrushResourceData;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.P6Editor;
import com.obdedex.com.editor.ui.background.BgSelectFragment;
import com.obdedex.com.editor.ui.paster.PasterSelectFragment;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's resources: a journal's missing fonts got from the font list, paid ones bought with coins, stickers collected. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {
    private StandInServer server;
    private ActivityController<EditorActivity> editor;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, "13500008888");
    }

    @After
    public void tearDown() {
        // Only the font test builds the editor through this field, so the other tests leave it
        // null.
        if (editor != null) {
            editor.pause().stop().destroy();
        }
        P6Editor.closeAll();
        server.stop();
    }

    private String text(String font, int index) {
        // The top grows with the index (index 2 gives 160) so the texts do not overlap, and the
        // font URL points at the server's oss/fonts/<font>.ttf file.
        return "{\"type\":\"text\",\"content\":\"" + font + "\",\"index\":" + index + ",\"style\":{\"left\":10,\"top\":" + index * 80
                + ",\"width\":300,\"height\":60,\"fontResId\":\"" + font + "\",\"fontFamily\":\"" + font
                + "\",\"fontUrl\":\"" + server.baseUrl() + "oss/fonts/" + font + ".ttf\"}}";
    }

    /** The font list's row of that font. */
    private static View row(ListView fonts, String resId) {
        for (int i = 0; i < fonts.getChildCount(); i++) {
            // Child i of the ListView shows adapter position firstVisible + i, so only visible
            // rows are searched, and a row scrolled out of view ends in the AssertionError.
            if (resId.equals(((ResourceData) fonts.getAdapter().getItem(fonts.getFirstVisiblePosition() + i)).getResId())) {
                // The row returned is the status button's parent view.
                return (View) fonts.getChildAt(i).findViewById(R.id.btn_material_status).getParent();
            }
        }
        throw new AssertionError("no row for " + resId);
    }

    @Test
    public void aMissingFreeFontIsTakenABoughtOneDownloadsAndAPaidOneGoesToThePayDialog() throws Exception {
        // Each font's file is served, and hand is free while gold and mine cost 600.
        for (String font : new String[]{"hand", "gold", "mine"}) {
            server.files.put("fonts/" + font + ".ttf", new StandInServer.Raw(200, "font".getBytes(StandardCharsets.UTF_8), "font/ttf"));
            JsonObject res = new JsonObject();
            res.addProperty("res_id", font);
            res.addProperty("kind", "font");
            res.addProperty("price", "hand".equals(font) ? 0 : 600);
            server.table("store_res").add(res);
        }
        // mine is already bought by this user before the editor opens, and this record is
        // purchases row 0.
        JsonObject bought = new JsonObject();
        bought.add("uid", server.find("users", "mobile", "13500008888").get("id"));
        bought.addProperty("res_id", "mine");
        server.table("purchases").add(bought);
        ProjectModel model = ProjectService.createNewProject();
        model.setJsonData("{\"data\":{\"canvasSize\":{\"width\":750,\"height\":1334},\"content\":["
                + text("hand", 1) + "," + text("gold", 2) + "," + text("mine", 3) + "]}}");
        ApiManager.getLocalService().saveWithUploadData(model);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        editor = Robolectric.buildActivity(EditorActivity.class, EditorActivity.createIntent(from, model)).setup();
        EditorActivity activity = editor.get();
        ListView fonts = (ListView) activity.findViewById(R.id.font_listview);
        StandIn.waitFor(() -> {
            P6Editor.layout(activity, 1920);
            // All three fonts are missing when the project opens, so the list shows three rows.
            return fonts.getChildCount() == 3;
        });

        row(fonts, "hand").performClick();
        // Clicking the free font adds a purchase as row 1 and drops it from the list, leaving two
        // rows.
        StandIn.waitFor(() -> fonts.getAdapter().getCount() == 2);
        assertEquals("hand", server.table("purchases").get(1).get("res_id").getAsString());
        // The layout is redone after each list change so that row() finds the current child views.
        P6Editor.layout(activity, 1920);
        row(fonts, "mine").performClick();
        // The font already bought is only downloaded, and no purchase is added.
        StandIn.waitFor(() -> fonts.getAdapter().getCount() == 1);

        P6Editor.layout(activity, 1920);
        row(fonts, "gold").performClick();
        // Idling the main looper lets the pay dialog fragment, tagged buyfont, be added before the
        // lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PayDialogFragment pay = (PayDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("buyfont");
        assertNotNull(pay);
        pay.getView().findViewById(R.id.payment).performClick();
        StandIn.waitFor(() -> server.table("orders").size() == 1);
        // The payment click creates one unpaid order, while the font stays in the list and
        // purchases stay at two.
        assertEquals("unpaid", server.table("orders").get(0).get("status").getAsString());
        assertEquals(1, fonts.getAdapter().getCount());
        assertEquals(2, server.table("purchases").size());
        assertEquals(1, server.calls().stream().filter(call -> call.contains("free_payment")).count()); // the free one's
    }

    /** Clicks the neutral button of the dialog shown, once it reads that text. */
    private static void tap(int text) throws Exception {
        // The label is read once, and each retry compares it with the latest showing dialog's
        // button2 text.
        String label = RuntimeEnvironment.getApplication().getString(text);
        TextView[] button = new TextView[1];
        StandIn.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            button[0] = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.button2);
            return button[0] != null && label.contentEquals(button[0].getText());
        });
        button[0].performClick();
    }

    @Test
    public void aPaidStickerIsBoughtWithCoinsAndABackgroundTheCoinsFallShortOfWaitsForTheRecharge() throws Exception {
        P6Editor.seed(server, "stick", "Cute", "cat");
        P6Editor.seed(server, "background", "Paper", "gold");
        // Both seeded items cost 5 and the user holds 8 coins, enough for only one of them.
        server.find("editor_res", "res_id", "stick-cat").addProperty("price", 5);
        server.find("editor_res", "res_id", "background-gold").addProperty("price", 5);
        JsonObject me = server.find("users", "mobile", "13500008888");
        me.addProperty("gold_count", 8);
        EditorActivity activity = P6Editor.open(server);
        EditorController controller = EditorController.getInstance();
        P6Editor.openPanel(activity, R.id.btnAddPaster, PasterSelectFragment.class, 1).getChildAt(0).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.obdedex.com.common.dialog.CustomDialog);
        assertEquals("购买贴纸", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        tap(R.string.text_pay_coin);
        // Paying with coins adds the sticker as the page's third child, and the balance drops 8 −
        // 5 = 3.
        StandIn.waitFor(() -> controller.getPage().getChildren().size() == 3);
        assertEquals(3, me.get("gold_count").getAsInt());
        assertEquals("stick-cat", server.table("purchases").get(0).get("res_id").getAsString());

        P6Editor.openPanel(activity, R.id.btnEditBg, BgSelectFragment.class, 1).getChildAt(0).performClick();
        tap(R.string.text_pay_coin);
        tap(R.string.text_get_coin); // 3 coins for a price of 5: the prompt offers the recharge
        Intent recharge = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The balance is raised to 10 before the recharge result comes back, so the waiting
        // background purchase goes through, leaving 10 − 5 = 5.
        me.addProperty("gold_count", 10);
        shadowOf(activity).receiveResult(recharge, Activity.RESULT_OK, null);
        // String.valueOf handles a null background image while the wait is polling.
        StandIn.waitFor(() -> String.valueOf(controller.getPage().getAttributes().getString("background.image")).contains("gold"));
        assertEquals(5, me.get("gold_count").getAsInt());
    }

    @Test
    public void aStickerGivenUpLeavesTheFavourites() throws Exception {
        ResourceData cat = new ResourceData();
        cat.setResId("stick-cat");
        cat.setType(ResourceData.TYPE_PASTER);
        // Collecting adds one res_collects row, and giving it up removes it again.
        assertTrue(collect(cat, true));
        assertEquals(1, server.table("res_collects").size());
        assertTrue(collect(cat, false));
        assertEquals(0, server.table("res_collects").size());
    }

    @Test
    public void aPngFetchedWithoutAWidthIsStillDownloaded() throws Exception {
        // The path lies under the signed-in user's id and a fresh server id.
        String photo = "user/" + server.find("users", "mobile", "13500008888").get("id").getAsString() + "/event/" + server.nextId() + "/photo.png";
        server.files.put(photo, new StandInServer.Raw(200, P6Editor.PNG, "image/png"));
        ProjectFileStore files = new ProjectFileStore(RuntimeEnvironment.getApplication(), ProjectService.createNewProject());
        AtomicReference<Object> got = new AtomicReference<>();
        // Width 0 is the case under test, with null for the third argument.
        files.loadImage(photo, 0, null, new LoadCallback<Bitmap>() {
            public void onSuccess(Bitmap bitmap) {
                // The marker strings let the assert message show whether the callback got no
                // bitmap or an error.
                got.set(bitmap == null ? "no bitmap" : bitmap);
            }

            public void onError(String path, int errorCode) {
                got.set("error");
            }
        });
        StandIn.waitFor(() -> got.get() != null);
        assertTrue(String.valueOf(got.get()), got.get() instanceof Bitmap);
        // A successful load also leaves the file on local storage.
        assertTrue(files.getLocalFile(photo).exists());
    }

    @Test
    public void aCardWithoutFilesReportsAnError() {
        ResourceData card = new ResourceData();
        card.setResId("card-empty");
        card.setType("card");
        AtomicReference<String> result = new AtomicReference<>();
        PubResManager.loadCardArchive(card, new LoadCallback<File>() {
            public void onSuccess(File file) {
                result.set("success");
            }

            public void onError(String message, int errorCode) {
                result.set("error");
            }
        });
        // The result is read right after the call without waiting, so the error callback must run
        // before loadCardArchive returns.
        assertEquals("error", result.get());
    }

    @Test
    public void aTapeListIsReadWithItsPreviewNameAndPictures() {
        List<BrushResourceData> tapes = new Gson().fromJson(
                "[{\"preview\":\"tape.png\",\"name\":\"条纹\",\"pics\":[\"a.png\",\"b.png\"]}]",
                new TypeToken<List<BrushResourceData>>() {
                }.getType());
        assertEquals("tape.png", tapes.get(0).getPreview());
        assertEquals("条纹", tapes.get(0).getName());
        assertEquals(2, tapes.get(0).getPics().length);
    }

    private static boolean collect(ResourceData resource, boolean yes) throws Exception {
        AtomicReference<Boolean> out = new AtomicReference<>();
        // The subscriber stores the single boolean the request emits, and the wait polls until it
        // arrives.
        new ResourceCollector().requestCollect(resource, yes).subscribe(out::set);
        StandIn.waitFor(() -> out.get() != null);
        return out.get();
    }
}
