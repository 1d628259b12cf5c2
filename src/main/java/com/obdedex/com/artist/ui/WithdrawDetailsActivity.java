/*
 * Shows the details of one withdrawal record handed over in the launching intent. start puts a
 * "source" string and the record under "project" into the intent, then opens this screen for a
 * result. onCreate runs initViews, which inflates the layout and reads both extras, and then
 * bindRecord, which needs those views and extras already in place. A source of "withdraw" always
 * shows the in-progress layout with a finish button that returns RESULT_OK. Any other source picks
 * the success, failure or in-progress layout from the record's status.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.artist.model.RecordModel;

import java.util.Locale;

public class WithdrawDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView statusImage;
    private TextView titleView;
    private TextView failTipView;
    private TextView timeView;
    private TextView accountView;
    private TextView moneyView;
    private ImageView lastImage;
    private Button finishButton;
    /**
     * Null when the "project" extra is missing; bindRecord then leaves the layout untouched.
     */
    private RecordModel record;
    /**
     * Only the value "withdraw" is tested; the record list passes "record".
     */
    private String source;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because bindRecord reads the views and the record it assigns.
        initViews();
        bindRecord();
    }

    private void initViews(){
        setContentView(R.layout.activity_withdraw_details);
        statusImage = (ImageView) findViewById(R.id.image_withdraw_status);
        titleView = (TextView) findViewById(R.id.textview_title);
        failTipView = (TextView) findViewById(R.id.textview_fail_tip);
        timeView = (TextView) findViewById(R.id.textview_time);
        accountView = (TextView) findViewById(R.id.textview_user_account);
        moneyView = (TextView) findViewById(R.id.textview_money);
        lastImage = (ImageView) findViewById(R.id.image_last);
        finishButton = (Button) findViewById(R.id.btn_withdraw_finish);
        finishButton.setOnClickListener(this);
        Intent intent=getIntent();
        // The key "project" has to match the one start uses in putExtra.
        record = (RecordModel) intent.getSerializableExtra("project");
        source = intent.getStringExtra("source");
    }
    private void bindRecord(){
        if(record == null){
            return;
        }
        String time = record.getCreate_time();
        if(!TextUtils.isEmpty(time)){
            // Cuts the time at its last colon, so a value ending in "12:30:45" is shown up to
            // "12:30".
            timeView.setText(time.substring(0,time.lastIndexOf(":")));
        }
        String account = record.getAlipay_account();
        if(!TextUtils.isEmpty(account)){
            accountView.setText(account);
        }
        // Money is stored in hundredths, so 12345 becomes 123.45 and is shown as "¥123.45".
        // Locale.ENGLISH keeps the decimal point a '.' on every device locale.
        float money = record.getMoney()/(float)100;
        moneyView.setText(String.format(Locale.ENGLISH, "¥%.2f",money));
        // For a request that was just submitted, the record's status is ignored, and only this
        // branch makes the finish button visible.
        if(TextUtils.equals(source,"withdraw")){
            statusImage.setImageResource(R.drawable.ic_withdraw_deposit);
            titleView.setText("提现申请处理中");
            titleView.setTextColor(Color.parseColor("#FF2C3136"));
            failTipView.setVisibility(View.INVISIBLE);
            lastImage.setVisibility(View.INVISIBLE);
            finishButton.setVisibility(View.VISIBLE);
        }
        else {
            //0 处理中 1 成功 －1失败
            int status = record.getStatus();
            // Success keeps the dark title, hides the failure tip and the finish button, and shows
            // the bottom image.
            if (status == 1) {
                statusImage.setImageResource(R.drawable.ic_withdraw_successed);
                titleView.setText("已到账");
                titleView.setTextColor(Color.parseColor("#FF2C3136"));
                failTipView.setVisibility(View.INVISIBLE);
                lastImage.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
            } else if (status == -1) {
                // Failure turns the title red and fills the tip from the text_withdraw_reason
                // format with the record's reason.
                statusImage.setImageResource(R.drawable.ic_withdraw_fail);
                titleView.setText("提现失败");
                titleView.setTextColor(Color.parseColor("#FFF34949"));
                failTipView.setVisibility(View.VISIBLE);
                lastImage.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.INVISIBLE);
                failTipView.setText(getString(R.string.text_withdraw_reason,record.getReason()));
            } else {
                // Any status other than 1 or -1, including 0, falls back to the in-progress look.
                statusImage.setImageResource(R.drawable.ic_withdraw_deposit);
                titleView.setText("提现申请处理中");
                titleView.setTextColor(Color.parseColor("#FF2C3136"));
                failTipView.setVisibility(View.INVISIBLE);
                lastImage.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }
    /**
     * Takes a View so it can serve as a click handler, and routes to onBackPressed so both ways of
     * going back close the screen alike.
     */
    public void onBackButtonClicked(View view) {
        this.onBackPressed();
    }

    public static void start(Activity activity, String source,RecordModel record){
        Intent intent = new Intent(activity,WithdrawDetailsActivity.class);
        intent.putExtra("source",source);
        intent.putExtra("project",record);
        // Uses WithdrawActivity's request code, so the caller can recognise the result in
        // onActivityResult.
        activity.startActivityForResult(intent, WithdrawActivity.REQUEST_CODE_WITHDRAW);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btn_withdraw_finish){
            // RESULT_OK tells the caller the user confirmed the submitted request before the
            // screen closes.
            setResult(RESULT_OK);
            finish();
        }
    }
}
