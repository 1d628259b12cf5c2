/*
 * Form for entering a delivery address. showLoading fills the views from the OrderAddress passed
 * in the orderAddress extra, or starts from an empty one. The district picker writes province,
 * city and district into that object. callSave validates the text fields, copies them into the
 * object, stores it through OrderAddressStorage and returns it to the caller under the
 * mOrderAddress key.
 */
package com.obdedex.com.print.order.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.account.picker.AddressPickerDialog;
import com.obdedex.com.print.order.OrderAddressStorage;
import com.obdedex.com.print.order.model.OrderAddress;
import com.obdedex.com.util.ToastUtil;

public class OrderAddressActivity extends ButterKnifeActivity {

    @BindView(R.id.edit_name)
    EditText editName;
    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.text_district)
    TextView textDistrict;

    @BindView(R.id.edit_detailAddress)
    EditText editDetailAddress;


    /**
     * Because matches tests the whole string, the input must be 3 to 15 digits. For example, 12
     * fails, 12345 passes, and any space or plus sign fails.
     */
    public static final String PHONE_PATTERN = "\\d{3,15}";
    private OrderAddress orderAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_address);
        showLoading();
    }

    /**
     * Copies the address from the orderAddress extra into the views, writing each one only when
     * its value is non-empty. The same object is kept in orderAddress and edited from then on.
     */
    private void showLoading() {
        OrderAddress address = getIntent().getParcelableExtra("orderAddress");
        if (address == null) {
            address = new OrderAddress();
        }
        orderAddress = address;
        if (!TextUtils.isEmpty(address.getName())) {
            editName.setText(address.getName());
        }
        if (!TextUtils.isEmpty(address.getPhone())) {
            editPhone.setText(address.getPhone());
        }
        if (!TextUtils.isEmpty(address.getFullDistrict())) {
            textDistrict.setText(address.getFullDistrict());
        }
        if (!TextUtils.isEmpty(address.getDetailAddress())) {
            editDetailAddress.setText(address.getDetailAddress());
        }
    }

    /**
     * Launches without an extra, so the form opens empty; the result set in callSave only reaches
     * a caller that started this activity for a result.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, OrderAddressActivity.class);
        context.startActivity(i);
    }

    public void onBackButtonClicked(View view) {
        finish();
    }


    /**
     * Returns the edited address under the key mOrderAddress, which differs from the orderAddress
     * key read on entry.
     */
    public void callSave(View view) {
        if (validateInput()) {
            Intent intent = new Intent();
            intent.putExtra("mOrderAddress", orderAddress);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Checks name, phone, district text and detail address for emptiness in that order, then
     * checks the phone format; the first failure shows a toast and returns false. Only after every
     * check passes are name, phone and detail address copied into orderAddress and saved, so this
     * method also stores the data. Province, city and district are not read from the views here;
     * they come from the picker.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(editName.getText().toString())) {
            ToastUtil.show(null, getString(R.string.text_order_nanme_empty));
            return false;
        }

        if (TextUtils.isEmpty(editPhone.getText().toString())) {
            ToastUtil.show(null, getString(R.string.text_order_phone_empty));
            return false;
        }

        if (TextUtils.isEmpty(textDistrict.getText().toString())) {
            ToastUtil.show(null, getString(R.string.text_order_location_empty));
            return false;
        }

        if (TextUtils.isEmpty(editDetailAddress.getText().toString())) {
            ToastUtil.show(null, getString(R.string.text_detail_location_empty));
            return false;
        }

        if (!editPhone.getText().toString().matches(PHONE_PATTERN)) {
            ToastUtil.show(null, getString(R.string.text_phone_error));
            return false;
        }

        orderAddress.setName(editName.getText().toString());
        orderAddress.setPhone(editPhone.getText().toString());
        orderAddress.setDetailAddress(editDetailAddress.getText().toString());
        OrderAddressStorage.save(orderAddress);
        return true;
    }

    /**
     * Created on the first tap and reused afterwards; its starting province, city and district
     * come from orderAddress only when it is created.
     */
    AddressPickerDialog districtPicker;
    private static final String[] regions = {
            "西藏自治区",
            "香港",
            "澳门",
            "台湾",
            "海外",
            "其他"
    };

    public void onClickedDistrict(View view) {
        if (districtPicker == null) {
            districtPicker = new AddressPickerDialog(this, regions, "citys2.json");
            districtPicker.setRequired(true);
            String province = orderAddress.getProvince();
            if (province != null) {
                districtPicker.setProvince(province);
            }
            String city = orderAddress.getCity();
            if (city != null) {
                districtPicker.setCity(city);
            }
            districtPicker.setDistrict(orderAddress.getDistrict());
            districtPicker.setListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On confirm, the joined text goes into the district view and the three parts
                    // into orderAddress; validateInput checks the district only through that text.
                    String district = districtPicker.getAddressJoined();
                    textDistrict.setText(district);
                    orderAddress.setProvince(districtPicker.getProvince());
                    orderAddress.setCity(districtPicker.getCity());
                    orderAddress.setDistrict(districtPicker.getDistrict());
                }
            });
        }
        // Each time the picker opens, it is given the current district text.
        districtPicker.setAddress(textDistrict.getText().toString());
        districtPicker.show();
    }
}
