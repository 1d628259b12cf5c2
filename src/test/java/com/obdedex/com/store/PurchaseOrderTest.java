/*
 * Calls PurchaseCache's static saveTemplates and mergeWithPurchased directly, with models parsed
 * from JSON by Gson, and compares the res_id order that comes out.
 */
package com.obdedex.com.store;

import com.obdedex.com.store.loader.PurchaseCache;
import com.obdedex.com.store.model.StoreDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The order of my bought templates set by dragging is kept on the device and wins over the server's. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTest {

    /**
     * The id comes from resId.hashCode so each res_id gets its own id; sort is the only other
     * field set.
     */
    private static StoreDetailModel t(String resId, int sort) {
        StoreDetailModel m = new com.google.gson.Gson().fromJson(
                "{\"id\":" + resId.hashCode() + ",\"res_id\":\"" + resId + "\",\"sort\":" + sort + "}", StoreDetailModel.class);
        return m;
    }

    private static List<String> ids(List<StoreDetailModel> list) {
        List<String> out = new ArrayList<>();
        for (StoreDetailModel m : list) out.add(m.getResId());
        return out;
    }

    @Test
    public void savedOrderComesFirstNewOnesFollowAndPinnedOnesGoLast() {
        // without a saved order the server's order stays
        assertEquals(Arrays.asList("a", "b"), ids(PurchaseCache.mergeWithPurchased(Arrays.asList(t("a", 0), t("b", 0)))));

        // Saves the order c, a, gone; gone is absent from the list merged below.
        PurchaseCache.saveTemplates(Arrays.asList(t("c", 0), t("a", 0), t("gone", 0)));
        List<StoreDetailModel> merged = PurchaseCache.mergeWithPurchased(
                Arrays.asList(t("a", 0), t("p", 3), t("c", 0), t("d", 0)));
        // Traced: the saved ones still present come first in saved order (c, a), gone is dropped,
        // new d follows, and p, the only one with a nonzero sort, goes last.
        assertEquals(Arrays.asList("c", "a", "d", "p"), ids(merged));
    }
}
