/*
 * Lets the user edit a preface and an author name, prefilled from the launching intent's extras.
 * Back closes the screen without a result. Save checks both fields and, when neither is empty,
 * returns them in a RESULT_OK intent under the same two extra keys.
 */
package com.obdedex.com.print.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.util.LengthInputFilter;

public class TitlePageActivity extends ButterKnifeActivity implements View.OnClickListener {

    /**
     * The same key is used to read the incoming preface and to write the returned one, so caller
     * and result share one name.
     */
    public static final String EXTRA_PREFACE = "preface";

    public static final String EXTRA_AUTHOR = "author";


    @BindView(R.id.back)
    public ImageView mImageBack;


    @BindView(R.id.edit_preface)
    public EditText editPraface;

    @BindView(R.id.edit_author)
    public EditText editAuthor;

    @BindView(R.id.tv_save)
    public TextView textSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titlepage);
        textSave.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        Intent intent = getIntent();
        editPraface.setText(intent.getStringExtra(EXTRA_PREFACE));
        editAuthor.setText(intent.getStringExtra(EXTRA_AUTHOR));
        // The filters are installed after the prefilled text is set, so that text is not passed
        // through them; only later edits are capped. Assigning the array replaces any filters the
        // fields already had.
        editAuthor.setFilters(new InputFilter[]{new LengthInputFilter(16)});
        editPraface.setFilters(new InputFilter[]{new LengthInputFilter(30)});

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_save: {
                String praface = editPraface.getText().toString();
                String author = editAuthor.getText().toString();
                // The preface is checked first, so when both fields are empty only the preface
                // message shows and nothing is returned.
                if (TextUtils.isEmpty(praface)) {
                    Toast.makeText(this, "序言不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(author)) {
                    Toast.makeText(this, "作者不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    returnResult(praface, author);
                }
                break;
            }
        }

    }

    /**
     * Puts both values under the extra keys, marks the result RESULT_OK and closes the activity,
     * so the caller receives them in its result callback.
     */
    protected void returnResult(String preface, String author) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PREFACE, preface);
        intent.putExtra(EXTRA_AUTHOR, author);
        setResult(RESULT_OK, intent);
        finish();
    }


}
