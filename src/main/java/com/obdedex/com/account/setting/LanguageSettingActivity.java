/*
 * Language picker that lists four fixed locales, one tappable row each, and marks the chosen row
 * with a check icon. Each row carries its Locale as a tag. A click stores that tag and moves the
 * check from the previous row's icon to the clicked one. On save, the choice is persisted and
 * applied, cached public resources are cleared, and the home screen restarts in the new language.
 */
package com.obdedex.com.account.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Parallel to labels: the entry at index i is shown with labels.get(i).
     */
    List<Locale> locales;
    List<String> labels;
    /**
     * Set only by a row click; onCreate uses a local of the same name, so this stays null until
     * the user taps a row.
     */
    Locale selectedLocale;
    ImageView selectedArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);

        locales = new ArrayList<>();
        labels = new ArrayList<>();
        locales.add(Locale.SIMPLIFIED_CHINESE);
        labels.add(getString(R.string.text_china_language));
        locales.add(Locale.TRADITIONAL_CHINESE);
        labels.add(getString(R.string.text_complex_china_language));
        locales.add(Locale.ENGLISH);
        labels.add(getString(R.string.text_English_language));
        locales.add(Locale.JAPANESE);
        labels.add(getString(R.string.text_japanese_language));

        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        // Exact equals is used below, so a current locale of zh_CN matches SIMPLIFIED_CHINESE,
        // while en_US does not equal Locale.ENGLISH and leaves no row checked.
        Locale selectedLocale = getResources().getConfiguration().locale;
        if (selectedLocale == null) {
            selectedLocale = Locale.ENGLISH;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        for (int i = 0; i < locales.size(); i++) {
            Locale locale = locales.get(i);
            View item = layoutInflater.inflate(R.layout.view_setting_item, content, false);
            ((TextView)item.findViewById(R.id.label)).setText(labels.get(i));
            ((ImageView)item.findViewById(R.id.arrow)).setImageBitmap(null);
            if (locale.equals(selectedLocale)) {
                highlightItem(item);
            }
            item.setOnClickListener(this);
            item.setTag(locale);
            content.addView(item);
            // A divider is added after every row, including the last.
            content.addView(layoutInflater.inflate(R.layout.view_setting_item_line, content, false));
        }


    }

    /**
     * Clears the icon of the row checked before and checks this row's icon, so at most one row
     * shows the check.
     */
    private void highlightItem(View item) {
        if (selectedArrow != null) {
            selectedArrow.setImageResource(0);
        }
        ImageView arrow = (ImageView) item.findViewById(R.id.arrow);
        arrow.setImageResource(R.drawable.btn_edit_done);
        selectedArrow = arrow;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Divider views carry no Locale tag, so only language rows change the selection.
        if (tag instanceof Locale) {
            selectedLocale = (Locale) tag;
            highlightItem(v);
        }
    }

    public static void start(Context c) {
        Intent i = new Intent(c, LanguageSettingActivity.class);
        c.startActivity(i);
    }

    public void onBackButtonClicked(View v) {
        onBackPressed();
    }

    public void onSaveClick(View view) {
        // If no row was tapped this screen, nothing is saved and the screen just closes.
        if (selectedLocale != null) {
            LocaleUtils.saveLocale(this, selectedLocale);
            LocaleUtils.applyLocale(this, selectedLocale);
            // Cached public resources are cleared so they reload in the new language before home
            // restarts.
            PubResManager.clearAllResources();
            HomeActivity.restartHome(this);

        } else {
            finish();
        }
    }
}
