package cn.sellevel.controller;

import android.app.Activity;

import org.androidannotations.annotations.EActivity;

/** 账号管理 */
@EActivity
public class PersonSettingActivity extends Activity {
}
