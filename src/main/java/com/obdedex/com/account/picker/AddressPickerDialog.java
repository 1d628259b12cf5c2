/*
 * Shows a bottom dialog with three cascading wheels for province, city and district, read from a
 * JSON asset whose entries nest their children under "sub". setupWheels fills only the left wheel.
 * The base class then refills the center and right wheels from the selected entry's children as
 * the user moves the wheels. The province, city and district fields remember names passed to the
 * setters so setupWheels can try to select them again, while the getters read the live wheel
 * selections and treat an entry named 请选择 as no choice. Confirm dismisses the dialog and calls the
 * listener with 1 as the button argument.
 */
package com.obdedex.com.account.picker;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddressPickerDialog extends BaseActivity<AddressPickerDialog.AddressItem> {

    /**
     * Top-level names dropped from the asset's list before it reaches the left wheel; null or
     * empty keeps every entry.
     */
    private String[] excludes;
    private String assetName;
    /**
     * Last names given to the setters, kept even when the matching wheel has no adapter yet so
     * setupWheels can reapply them.
     */
    private String province;
    private String city;
    private String district;
    /**
     * When true, confirm does nothing until every wheel that currently has entries holds a real
     * choice.
     */
    private boolean required;

    /**
     * setupWheels runs last, so excludes and assetName are already set when the asset is read.
     */
    public AddressPickerDialog(Context context, String[] excludes, String asset) {
        super(context);
        this.excludes = excludes;
        this.assetName = asset;
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wheel without an adapter means the level above has no children, so that level
                // is not demanded; a province entry with no "sub" list needs no city.
                if (required) {
                    if (leftWheel.getViewAdapter() != null && getProvince() == null)
                        return ;
                    if (centerWheel.getViewAdapter() != null && getCity() == null)
                        return ;
                    if (rightWheel.getViewAdapter() != null && getDistrict() == null)
                        return ;
                }
                dismiss();
                if (listener != null) {
                    listener.onClick(AddressPickerDialog.this, 1);
                }
            }
        });

        setupWheels();
    }

    /**
     * 创建一个选择省市区的对话框
     */
    public AddressPickerDialog(Context context) {
        // Uses the bundled citys.json asset and excludes nothing.
        this(context, null, "citys.json");
    }

    @Override
    protected AddressItem[] getItems(AddressItem item) {
        // Children come straight from the JSON "sub" array; null makes fillWheel leave the next
        // wheel empty.
        return item.children;
    }

    public String getProvince() {
        AddressItem item = getSelectedItem(leftWheel);
        if (item == null)
            return null;
        if ("请选择".equals(item.name))
            return null;
        // toString returns the raw name, so no suffix is added here, unlike getFormattedProvince.
        return item.toString();
    }

    public String getCity() {
        AddressItem item = getSelectedItem(centerWheel);
        if (item == null)
            return null;
        if ("请选择".equals(item.name))
            return null;
        return item.name;
    }

    public String getDistrict() {
        AddressItem item = getSelectedItem(rightWheel);
        if (item == null)
            return null;
        if ("请选择".equals(item.name))
            return null;
        return item.name;
    }

    public String getFormattedProvince() {
        return formatItem(getSelectedItem(leftWheel));
    }

    public String getFormattedCity() {
        return formatItem(getSelectedItem(centerWheel));
    }

    public String getFormattedDistrict() {
        return formatItem(getSelectedItem(rightWheel));
    }

    /**
     * 根据类型给名称加上"市"或"省"后缀
     */
    private String formatItem(AddressItem item) {
        // The suffix depends only on type: for a name A, type 0 gives A市, type 1 gives A省, and -1
        // or any other value gives A.
        if (item == null)
            return null;
        if ("请选择".equals(item.name))
            return null;
        if (item.type == -1) {
            return item.name;
        } else if (item.type == 0) {
            return item.name + "市";
        } else if (item.type == 1) {
            return item.name + "省";
        } else {
            return item.name;
        }
    }

    /**
     * 返回 省-市-区 格式的地址
     */
    public String getAddressWithDashes() {
        String province = getProvince();
        // Builds from left to right and stops at the first level without a choice: province P
        // alone gives P, with city C and district D it gives P-C-D, and no province gives null.
        if (TextUtils.isEmpty(province) || "请选择".equals(province))
            return null;
        String city = getCity();
        String district = getDistrict();
        StringBuilder builder = new StringBuilder(province);
        if (TextUtils.isEmpty(city) || "请选择".equals(city))
            return builder.toString();
        builder.append('-').append(city);
        if (TextUtils.isEmpty(district) || "请选择".equals(district))
            return builder.toString();
        builder.append('-').append(district);
        return builder.toString();
    }

    /**
     * 返回 省市区 连在一起的地址，未选市时返回null
     */
    public String getAddressJoined() {
        // Uses the formatted names with no separator and, unlike getAddressWithDashes, needs both
        // province and city, returning null otherwise; a missing district is simply left off.
        String province = formatItem(getSelectedItem(leftWheel));
        if (TextUtils.isEmpty(province) || "请选择".equals(province))
            return null;
        String city = formatItem(getSelectedItem(centerWheel));
        if (TextUtils.isEmpty(city) || "请选择".equals(city))
            return null;
        String district = formatItem(getSelectedItem(rightWheel));
        StringBuilder builder = new StringBuilder(province);
        builder.append(city);
        if (TextUtils.isEmpty(district) || "请选择".equals(district))
            return builder.toString();
        builder.append(district);
        return builder.toString();
    }

    /**
     * 根据 省-市-区 格式的字符串设置默认地址
     */
    public void setAddress(String address) {
        if (TextUtils.isEmpty(address))
            return;
        // String.split drops trailing empty fields, so "P-" acts like "P". Each setter searches
        // only the entries already on its wheel, so the city is found only if the center wheel
        // already lists the chosen province's cities.
        String fields[] = address.split("\\-");
        if (fields.length == 0)
            return;
        setProvince(fields[0]);
        if (fields.length > 1)
            setCity(fields[1]);
        if (fields.length > 2)
            setDistrict(fields[2]);
    }

    @Override
    public void setupWheels() {
        AssetManager assetManager = getContext().getAssets();
        try {
            InputStream inputStream = assetManager.open(assetName);
            Gson gson = new Gson();
            // Gson parses the whole asset as one JSON array of AddressItem, with children nested
            // through "sub".
            AddressItem[] items = gson.fromJson(new InputStreamReader(inputStream), AddressItem[].class);
            // Only top-level names are filtered; an excluded name inside a children array stays.
            if (excludes != null && excludes.length > 0) {
                Set<String> excludeSet = new HashSet<>();
                Collections.addAll(excludeSet, excludes);
                List<AddressItem> list = new ArrayList<>();
                for (AddressItem item : items) {
                    if (!excludeSet.contains(item.name)) {
                        list.add(item);
                    }
                }
                items = list.toArray(new AddressItem[list.size()]);
            }
            ArrayWheelAdapter<AddressItem> adapter = new ArrayWheelAdapter<>(getContext(), items);
            adapter.setItemResource(R.layout.view_city_item);
            leftWheel.setViewAdapter(adapter);
            // Reapplies names remembered from earlier setter calls; during the constructor's call
            // these fields are still null, so nothing is selected.
            if (!TextUtils.isEmpty(province)) {
                setProvince(province);
            }

            if (!TextUtils.isEmpty(city)) {
                setCity(city);
            }

            if (!TextUtils.isEmpty(district)) {
                setCity(district);
            }

            return ;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the first entry whose name matches exactly; an unknown name leaves the wheel where
     * it is but is still remembered.
     */
    public void setProvince(String province) {
        this.province = province;
        if (leftWheel == null || leftWheel.getViewAdapter() == null)
            return ;
        AddressItem[] items = ((ArrayWheelAdapter<AddressItem>) leftWheel.getViewAdapter()).getItems();
        if (this.province == null || items == null)
            return ;
        for (int i = 0; i < items.length; i++) {
            if (TextUtils.equals(items[i].name, this.province)) {
                leftWheel.setCurrentItem(i);
                return ;
            }
        }
    }

    /**
     * Searches only the center wheel's current entries, which belong to whichever province is
     * selected at that moment.
     */
    public void setCity(String city) {
        this.city = city;
        if (centerWheel == null || centerWheel.getViewAdapter() == null)
            return ;
        AddressItem[] items = ((ArrayWheelAdapter<AddressItem>) centerWheel.getViewAdapter()).getItems();
        if (this.city == null || items == null)
            return ;
        for (int i = 0; i < items.length; i++) {
            if (TextUtils.equals(items[i].name, this.city)) {
                centerWheel.setCurrentItem(i);
                return ;
            }
        }
    }

    /**
     * Same lookup as setCity, applied to the right wheel's current entries.
     */
    public void setDistrict(String district) {
        this.district = district;
        if (rightWheel == null || rightWheel.getViewAdapter() == null)
            return ;
        AddressItem[] items = ((ArrayWheelAdapter<AddressItem>) rightWheel.getViewAdapter()).getItems();
        if (this.district == null || items == null)
            return ;
        for (int i = 0; i < items.length; i++) {
            if (TextUtils.equals(items[i].name, this.district)) {
                rightWheel.setCurrentItem(i);
                return ;
            }
        }
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * One node of the address tree; Gson fills the public fields using the SerializedName keys.
     */
    public static class AddressItem {

        /**
         * Shown on the wheel via toString, and the key the setters compare against.
         */
        @SerializedName("name")
        public String name;

        /**
         * Entries for the next wheel; null or missing makes fillWheel leave that wheel without an
         * adapter.
         */
        @SerializedName("sub")
        public AddressItem[] children;

        /** 0,市，1，省，-1，其它 */
        @SerializedName("type")
        public int type = -1;

        @Override
        public String toString() {
            return name;
        }
    }
}
