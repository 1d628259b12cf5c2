/*
 * Edits a book's school details: school type, region, school name, start year and profession. init
 * hands the launch intent to a BookSchoolInfoPresenter and registers this activity as its view.
 * The click handlers forward each tap to a presenter dialog or chooser, and the set methods let
 * the presenter fill the fields. Results from the choosers come back through onActivityResult, and
 * when saving succeeds, onBookUpdated returns the updated book to the caller.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.myevents.sharebook.presenter.BookSchoolInfoPresenter;

public class BookSchoolInfoActivity extends ButterKnifeActivity implements BookSchoolInfoPresenter.SchoolInfoView{

    /**
     * The presenter receives the whole intent, so it reads these keys there; EXTRA_BOOK is also
     * the key for the book returned in the result.
     */
    public static final String EXTRA_BOOK = "book";
    public static final String EXTRA_FROM = "from";

    @BindView(R.id.text_school_type)
    TextView mTextSchoolType;
    @BindView(R.id.text_school_location)
    TextView mSchoolLocation;
    @BindView(R.id.text_start_school)
    TextView mTextStartSchool;
    @BindView(R.id.text_profession)
    TextView mProfession;
    @BindView(R.id.text_name_school)
    TextView textNameSchool;
    @BindView(R.id.ll_school_profession)
    LinearLayout mProfessionLayout;

    private BookSchoolInfoPresenter presenter;


    /**
     * This launch asks for a result with request code 3 and delivers the updated book through
     * onBookUpdated.
     */
    public static void start(Activity activity, Book book) {
        Intent i = new Intent(activity, BookSchoolInfoActivity.class);
        i.putExtra(EXTRA_BOOK, book);
        activity.startActivityForResult(i, 3);
    }

    /**
     * This launch is marked "sign_up" and asks for no result, so the book set in onBookUpdated
     * does not reach this caller.
     */
    public static void startSignUp(Activity context, Book book){
        Intent i = new Intent(context, BookSchoolInfoActivity.class);
        i.putExtra(EXTRA_BOOK, book);
        i.putExtra(EXTRA_FROM, "sign_up");
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_book_school);
        init();
    }

    private void init() {
        // The presenter is built with the intent first and given the view afterwards, so view
        // callbacks happen only after setView.
        presenter = new BookSchoolInfoPresenter(this, getIntent());
        presenter.setView(this);
    }

        /**
         * These handlers take a View and are not bound here, so they are reached through the
         * layout's click attributes.
         */
        public void onBackButtonClicked(View view){
            onBackPressed();
        }

        public void onSchoolLocationClicked(View v){
            presenter.showRegionDialog();
        }

        public void onSchoolTypeClicked(View v){
            presenter.showSchoolTypeDialog();
        }

        public void onSchoolNameClick(View v){
            presenter.chooseSchool();
        }

        public void onStartYearClick(View v){
            presenter.showYearDialog();
        }

        public void onProfessionClick(View v){
            presenter.chooseProfession();
        }

        public void onSaveClicked(View v){
            presenter.submit();
        }

    @Override
    public void setSchoolType(String typeName) {
        mTextSchoolType.setText(typeName);
    }

    @Override
    public void setRegion(String location) {
        mSchoolLocation.setText(location);
    }

    @Override
    public void setYear(String year) {
        mTextStartSchool.setText(year);
    }

    @Override
    public void setSchoolName(String schoolName) {
        textNameSchool.setText(schoolName);
    }

    @Override
    public void setProfession(String professionName) {
        mProfession.setText(professionName);
    }

    @Override
    public void setMajorVisibility(int visibility) {
        mProfessionLayout.setVisibility(visibility);
    }

    @Override
    public void onBookUpdated(Book book) {
        Intent data = new Intent();
        data.putExtra(EXTRA_BOOK, book);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter may still be null if a result arrives before init, so it is checked before
        // forwarding.
        if (presenter != null){
            presenter.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onDestroy() {
        // The presenter is detached so it stops calling back into this finished activity.
        presenter.detach();
        super.onDestroy();
    }
}
