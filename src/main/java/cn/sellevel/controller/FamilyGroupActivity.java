package cn.sellevel.controller;

import android.app.Activity;

import org.androidannotations.annotations.EActivity;

/** 编辑家人 */
@EActivity
public class FamilyGroupActivity extends Activity {
}
