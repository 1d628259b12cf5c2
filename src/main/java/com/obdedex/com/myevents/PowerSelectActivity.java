/*
 * Shows a single-choice list of Privicy options received in the "data" parcelable list extra, with
 * a check mark on the one whose id matches the "power_id" extra. showLoading builds one row per
 * option, tags it with the option's id, and keeps its check-mark view in rowViews keyed by that
 * id. A tap moves the check mark, returns the tapped option as the "privacy" extra with RESULT_OK,
 * and finishes the activity.
 */
package com.obdedex.com.myevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;

import java.util.List;

public class PowerSelectActivity extends ButterKnifeActivity implements View.OnClickListener {
    private static final int REQUEST_CODE = 1011;
    private int selectedId;
    private List<Privicy> privacies;
    /**
     * Maps an option id to its row's check-mark view. If two options share an id, the later row
     * replaces the earlier one here.
     */
    private SparseArray<View> rowViews = new SparseArray<>();
    @BindView(R.id.power_layout)
    ViewGroup mPowerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // showLoading iterates this list, so a launch without the "data" extra fails there.
        privacies = intent.getParcelableArrayListExtra("data");
        setContentView(R.layout.activity_power_select);
        showLoading();
    }

    private void showLoading() {
        // Defaults to -1 when "power_id" is absent, so no row is checked unless an option has id
        // -1.
        selectedId = getIntent().getIntExtra("power_id", -1);
        // Clears old rows and map entries, so a rebuild doesn't duplicate them.
        mPowerLayout.removeAllViews();
        rowViews.clear();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (Privicy privicy : privacies) {
            View itemView = layoutInflater.inflate(R.layout.view_book_power_item, mPowerLayout, false);
            mPowerLayout.addView(itemView);
            // The id is stored as a boxed Integer and unboxed again by the cast in onClick.
            itemView.setTag(privicy.id);
            TextView textView = (TextView) itemView.findViewById(R.id.text);
            textView.setText(privicy.title);
            itemView.setOnClickListener(this);
            View checkView = itemView.findViewById(R.id.image_check_open);
            rowViews.put(privicy.id, checkView);
            if (privicy.id == selectedId) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Hides the old check mark. The lookup is null when the old id has no row, such as the -1
        // default.
        View view = rowViews.get(selectedId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        selectedId = (int) v.getTag();
        view = rowViews.get(selectedId);
        view.setVisibility(View.VISIBLE);
        Intent intent = new Intent();
        for (int i = 0; i < privacies.size(); i++) {
            Privicy privicy = privacies.get(i);
            // The first option with the tapped id becomes the result.
            if (privicy.id == selectedId) {
                intent.putExtra("privacy", privicy);
                break;
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Option passed through intents as a Parcelable. writeToParcel and the Parcel constructor must
     * keep the same field order: id, then title.
     */
    public static class Privicy implements Parcelable {
        public static final Parcelable.Creator<Privicy> CREATOR = new Parcelable.Creator<Privicy>() {
            @Override
            public Privicy createFromParcel(Parcel in) {
                return new Privicy(in);
            }

            @Override
            public Privicy[] newArray(int size) {
                return new Privicy[size];
            }
        };
        public int id;
        public String title;

        public Privicy(int id, String title) {
            this.id = id;
            this.title = title;
        }

        protected Privicy(Parcel in) {
            id = in.readInt();
            title = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
        }

    }
}
