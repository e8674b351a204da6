/*
 * Edits one band reminder (medication or sitting): a spinner interval and a daily start–end time
 * window. init fills the controls from the launching Intent's extras after the views are bound.
 * onSureClicked checks the window and writes the five values to preferences under keys prefixed
 * "medicine_" or "sit_". It then sets a result code and finishes. The "source" extra picks both
 * the title and the key set.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.sellevel.R;
import cn.sellevel.util.PreferenceUtils;
import cn.sellevel.util.PromptUtil;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 提示设置 Activity（用药提示 久坐提示 等）
 */
@EActivity(R.layout.activity_remind_setting)
public class RemindSettingActivity extends Activity {

    @ViewById(R.id.remind_title)
    protected TextView mTitleView;

    @ViewById(R.id.select_interval)
    protected Spinner mSpinner;

    @ViewById(R.id.start_time_picker)
    protected TimePicker mStartPicker;

    @ViewById(R.id.end_time_picker)
    protected TimePicker mEndPicker;

    /**
     * "medicine" selects the medication keys and title, and any other value selects sitting.
     */
    private String sourceString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 友盟统计代码
         */
        MobclickAgent.onPageStart("手环提醒设置");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        /**
         * 友盟统计代码
         */
        MobclickAgent.onPageEnd("手环提醒设置");
        MobclickAgent.onPause(this);
    }


    //初始化视图
    @AfterViews
    protected void init() {
        // The extras must be present; with Bundle.getInt, a missing int key yields 0, which sets
        // midnight or the first spinner entry.
        Bundle bundle = getIntent().getExtras();
        mStartPicker.setIs24HourView(true);
        mEndPicker.setIs24HourView(true);
        mSpinner.setSelection(bundle.getInt("interval"), true);
        mStartPicker.setCurrentHour(bundle.getInt("startHour"));
        mStartPicker.setCurrentMinute(bundle.getInt("startMinute"));
        mEndPicker.setCurrentHour(bundle.getInt("endHour"));
        mEndPicker.setCurrentMinute(bundle.getInt("endMinute"));

        sourceString = bundle.getString("source");
        // The title reads "用药提醒" (medication reminder) for medicine and "久坐提醒" (sitting reminder)
        // otherwise.
        mTitleView.setText(sourceString.equals("medicine") ? "用药提醒" : "久坐提醒");

    }

    //cancel the reminder settings
    public void onCancleClicked(View view) {
        finish();
    }

    //save the reminder settings
    public void onSureClicked(View view) {
        // Spinner position 0 skips the time check; otherwise the start, in minutes from midnight,
        // must be earlier than the end. Example: start 08:30 is 510 and end 08:00 is 480, so it is
        // rejected, as are equal times; a window crossing midnight is never accepted.
        if (mSpinner.getSelectedItemPosition() != 0 && mStartPicker.getCurrentHour() * 60 + mStartPicker.getCurrentMinute() >= mEndPicker.getCurrentHour() * 60 + mEndPicker.getCurrentMinute()) {
            PromptUtil.show(this, "结束时间必须大于起始时间");
        } else {
            // The Intent only carries the result back to the caller; IHealthActivity is not
            // started here.
            Intent intent = new Intent(RemindSettingActivity.this, IHealthActivity.class);
            if (sourceString.equals("medicine")) {
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "medicine_interval", mSpinner.getSelectedItemPosition());
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "medicine_start_hour", mStartPicker.getCurrentHour());
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "medicine_start_minute", mStartPicker.getCurrentMinute());
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "medicine_end_hour", mEndPicker.getCurrentHour());
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "medicine_end_minute", mEndPicker.getCurrentMinute());
                // Result code 2008 marks saved medication settings and 2009 marks sitting
                // settings, so the caller can tell which was changed.
                setResult(2008, intent);
            } else {
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "sit_interval", mSpinner.getSelectedItemPosition());
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "sit_start_hour", mStartPicker.getCurrentHour());
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "sit_start_minute", mStartPicker.getCurrentMinute());
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "sit_end_hour", mEndPicker.getCurrentHour());
                PreferenceUtils.modifyIntValueInPreferences(RemindSettingActivity.this, "sit_end_minute", mEndPicker.getCurrentMinute());
                setResult(2009, intent);
            }
            finish();
        }

    }

}
