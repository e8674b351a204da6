/*
 * Collects the registration form, checks it locally, and sends it through PersonService. Tapping
 * the fetch button sends the phone number; the code in the reply is kept in mCheckCode, and
 * isValidateInfo compares the typed code with it before tryRegister runs. A shared Timer runs a
 * 45-tick countdown off the main thread and posts to handler, which updates the button on the main
 * thread. The image-captcha dialog decodes Base64 images and refreshes them through an Rx interval
 * held in subscription. A successful registration stores username and token, then fetches person
 * info before opening IHealthActivity; onDestroy stops both the Timer and the subscription.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sellevel.R;
import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.log.Logger;
import cn.sellevel.model.AbnormalData;
import cn.sellevel.model.YzmImageData;
import cn.sellevel.service.PersonService;
import cn.sellevel.util.ActivityUtil;
import cn.sellevel.util.LoadingUtil;
import cn.sellevel.util.NetworkUtils;
import cn.sellevel.util.PreferenceUtils;
import cn.sellevel.util.PromptUtil;
import cn.sellevel.view.ClearEditText;
import cn.sellevel.view.NullMenuEditText;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends Activity {
    private final static Logger LOGGER = Logger.getLogger(RegisterActivity.class);
    @ViewById(R.id.register_edittext_username)
    protected ClearEditText mUserNameView;

    @ViewById(R.id.register_edittext_password)
    protected ClearEditText mPassWordView;

    @ViewById(R.id.register_edittext_phone)
    protected ClearEditText mPhoneView;

    @ViewById(R.id.register_edittext_check_code)
    protected ClearEditText mCheckCodeView;

    @ViewById(R.id.register_edittext_card_num)
    protected ClearEditText mCardNumView;

    @ViewById(R.id.register_edittext_card_password)
    protected ClearEditText mCardPasswordView;

    @ViewById(R.id.fetch_check_code_btn)
    protected Button mFetchCodeBtn;

    private PersonService mPersonService;

    /**
     * One Timer runs every countdown task from both code paths; it is cancelled in onDestroy so no
     * pending tick can post to a finished activity.
     */
    private Timer mTimer;

    /**
     * Code from the server that the typed code must equal exactly. It starts empty, and
     * isValidateInfo rejects an empty typed code first, so registration can't pass until a code
     * has arrived.
     */
    private String mCheckCode = "";

    /**
     * Built in onCreate on the main thread, so handleMessage runs there. The timer thread sends
     * what 0 with the remaining seconds in arg1, or what 1 to restore the button.
     */
    private Handler handler;

    /**
     * Seconds left in the countdown; set to 45 before each schedule, read and decremented by the
     * timer thread.
     */
    private int interval = 45;

    /**
     * ivEwm and dialog are assigned in showDialog; the captcha response handlers and the close
     * button use them, so those must run only after showDialog.
     */
    ImageView ivEwm;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);
        mTimer = new Timer();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // For example, arg1 30 shows "30s后，可\n重新获取", meaning the code can be
                        // fetched again after 30 seconds.
                        mFetchCodeBtn.setText(msg.arg1 + "s后，可\n重新获取");
                        break;
                    case 1:
                        mFetchCodeBtn.setText("获取验证码");
                        mFetchCodeBtn.setEnabled(true);
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
	       /*
	        * 友盟统计代码
	        */
        MobclickAgent.onPageStart("注册");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
	       /*
	        * 友盟统计代码
	        */
        MobclickAgent.onPageEnd("注册");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops any running countdown, and disposing the subscription stops
        // further captcha refresh requests once the screen is gone.
        mTimer.cancel();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    //获取验证码
    public void onCheckCodeClicked(View view) {
        // Only the trimmed length is checked: any 11-character entry is sent.
        if (mPhoneView.getText().toString().trim().length() != 11) {
            PromptUtil.show(this, "请输入合法的手机号");
        } else {
            if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
                LoadingUtil.show(this);
                // The reply goes to getCheckCodeResponseHandler, which dismisses the loading
                // indicator on either outcome.
                mPersonService.tryFeychCheckCode(mPhoneView.getText().toString().trim(), getCheckCodeResponseHandler());

            }
        }
    }


    public void onRegisterClicked(View view) {
        LOGGER.method("onRegisterClicked").debug("runned");
        String username = mUserNameView.getText().toString().trim();
        String password = mPassWordView.getText().toString().trim();
        String phone = mPhoneView.getText().toString().trim();
        String checkCode = mCheckCodeView.getText().toString().trim();
        // Unlike the other fields, card number and card password are not trimmed.
        String cardNum = mCardNumView.getText().toString();
        String cardPassword = mCardPasswordView.getText().toString();
        // isValidateInfo shows its own prompt and shakes the first failing field, so nothing more
        // is needed on failure.
        if (isValidateInfo(username, password, phone, checkCode, cardNum, cardPassword)) {
            if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
                LoadingUtil.show(this);
                mPersonService.tryRegister(username, password, phone, cardNum, cardPassword, getResponseHandler(username));
            }
        }
    }


    private ResponseHandler getCheckCodeResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                // The reply is parsed as AbnormalData, and its code becomes the value the typed
                // code is checked against.
                AbnormalData abnormalData = JSONObject.parseObject(data.toString(), AbnormalData.class);
                interval = 45;
                mCheckCode = abnormalData.getCode();
                // The button stays disabled during the countdown, so no second request can start;
                // the final what 1 message enables it again.
                mFetchCodeBtn.setEnabled(false);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.arg1 = interval;
                        // Worked trace: ticks with interval 45, 44 … 2 send what 0; the tick with
                        // interval 1 sends what 1 and cancels the task. The button is therefore
                        // re-enabled about 44 seconds after the first tick.
                        if (interval > 1) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                            // countdown finished, stop this task
                            cancel();
                        }
                        handler.sendMessage(msg);
                        interval--;
                    }
                };
                // A zero delay makes the first tick show 45s at once; after that it ticks every
                // 1000 ms.
                mTimer.schedule(task, 0, 1000);
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                try {
                    // An Integer of 0 or more goes to onLoginError, and a negative one does
                    // nothing. Any other type throws ClassCastException, and the catch shows the
                    // data as text instead.
                    Integer errNum = (Integer) data;
                    if (errNum > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }

            }
        };
    }

    private ResponseHandler getResponseHandler(final String username) {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                // Username and token, which is the success data as text, are saved before the
                // follow-up person-info request starts.
                PreferenceUtils.modifyStringValueInPreferences(RegisterActivity.this, "username", username);
                PreferenceUtils.modifyStringValueInPreferences(RegisterActivity.this, "token", data.toString());
                mPersonService.tryGetPersonInfo(new ResponseHandler() {
                    @Override
                    public void onRequestSucceeded(Object data) {
                        // This screen and the login screen both close before the main screen
                        // opens, so Back does not return to either.
                        finish();
                        LoginActivity.INSTANCE.finish();
                        Intent iHealthIntent = new Intent(RegisterActivity.this, IHealthActivity.class);
                        startActivity(iHealthIntent);
                    }

                    @Override
                    public void onRequestFailed(Object data) {
                        try {
                            Integer errNum = (Integer) data;
                            if (errNum > -1) {
                                super.onLoginError(IHealthActivity.INSTANCE, data);
                            }
                        } catch (Exception e) {
                            PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                        }
                        // If the follow-up fetch fails, the saved token is cleared; the saved
                        // username is kept.
                        PreferenceUtils.modifyStringValueInPreferences(RegisterActivity.this, "token", null);
                    }
                });
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                // The failure message is shown, the token is cleared, and then the same
                // Integer-or-text error handling as above runs.
                PromptUtil.show(RegisterActivity.this, data.toString());
                PreferenceUtils.modifyStringValueInPreferences(RegisterActivity.this, "token", null);
                try {
                    Integer errNum = (Integer) data;
                    if (errNum > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }


            }
        };
    }

    private void pushJPushID() {
        String jPushID = JPushInterface.getRegistrationID(ActivityUtil.getApplication(this));
        // The ID is broadcast with JPush's registration action only while preferences say it has
        // not yet been posted; JPushInterface.init runs either way.
        if (!PreferenceUtils.getPreferPostJPushID(this) && jPushID != "") {
            Intent intent = new Intent();
            intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, jPushID);
            intent.setAction(JPushInterface.ACTION_REGISTRATION_ID);
            sendBroadcast(intent);
        }
        JPushInterface.init(ActivityUtil.getApplication(this));
    }

    //	验证相关信息
    private boolean isValidateInfo(String username, String password, String phoneNum, String checkCode, String cardNum, String cardPassword) {
        // The rules run in a fixed order. The first one that fails sets the hint and shakes its
        // field, and the method returns true only when every rule passes.
        boolean mIsCanLogin = false;
        String mHint = "";
        // Allows letters, digits, '@' and '.' in runs of 3 to 20. The length check below raises
        // the minimum to 5, so "abcd" passes this pattern but is still rejected.
        Pattern p = Pattern.compile("^[a-zA-Z0-9@.]{3,20}$");
        if (username.isEmpty()) {
            mHint = "用户名不能为空";
            mUserNameView.setShakeAnimation();
        } else {
            if (!p.matcher(username).matches()) {
                mHint = "用户名不能为非法字符";
                mUserNameView.setShakeAnimation();
            } else {
                if (username.length() < 5 || username.length() > 20) {
                    mHint = "用户名长度应为 5~20 位";
                    mUserNameView.setShakeAnimation();
                } else {
                    if (password.isEmpty()) {
                        mHint = "密码不能为空";
                        mPassWordView.setShakeAnimation();
                    } else {
                        if (password.length() < 5 || password.length() > 20) {
                            mHint = "密码长度应为 5~20 位";
                            mPassWordView.setShakeAnimation();
                        } else {
                            if (phoneNum.length() != 11) {
                                mHint = "请输入合法的手机号码";
                                mPhoneView.setShakeAnimation();
                            } else {
                                if (checkCode.isEmpty()) {
                                    mHint = "验证码不能为空";
                                    mCheckCodeView.setShakeAnimation();
                                } else {
                                    if (!checkCode.equals(mCheckCode)) {
                                        mHint = "验证码不正确";
                                        mCheckCodeView.setShakeAnimation();
                                    } else {
                                        // Card details are optional: an empty card number passes
                                        // whatever the password holds, but a card number with an
                                        // empty password is rejected.
                                        if (!cardNum.isEmpty() && cardPassword.isEmpty()) {
                                            mHint = "卡号密码不能为空";
                                            mCardPasswordView.setShakeAnimation();
                                        } else
                                            mIsCanLogin = true;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        // The hint is non-empty exactly when some rule failed.
        if (!mHint.isEmpty()) {
            showMsg(mHint);
        }
        return mIsCanLogin;
    }

    private void showMsg(String msg) {
        PromptUtil.show(this, msg);
    }


    /**
     * The parameter is the captcha image as Base64 text, decoded into ivEwm below.
     */
    private void showDialog(String bitamp) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yzm, null);
        dialog = new Dialog(this, R.style.TranslucentTheme);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ivEwm = view.findViewById(R.id.iv_ewm);
        final TextView tvSure = view.findViewById(R.id.tv_sure);
        final TextView tvClose = view.findViewById(R.id.tv_close);
        byte[] decodedString = Base64.decode(bitamp, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        ivEwm.setImageBitmap(decodedByte);
        // The first emission is 0, and 0 % 60 == 0, so a new image is requested right after the
        // passed one is shown.
        getTimeFlush();
        ivEwm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image asks for a new one for the same phone number.
                mPersonService.tryRlushImageYzm(mPhoneView.getText().toString().trim(), getReshYzmResponseHandler());

            }
        });
        final NullMenuEditText etYzm = view.findViewById(R.id.et_yzm);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the phone number and the typed captcha; getYzmResponseHandler handles the
                // reply.
                mPersonService.tryGetImageYzm(mPhoneView.getText().toString().trim(), etYzm.getText().toString().trim(), getYzmResponseHandler());

            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh is disposed before dismissing, so no refresh reply arrives after the
                // dialog closes.
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                dialog.dismiss();
            }
        });

    }

    //本次请求的返回
    private ResponseHandler getYzmResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                YzmImageData yzmData = JSONObject.parseObject(data.toString(), YzmImageData.class);
                // On success, refresh stops, the dialog closes, and the same 45-tick countdown as
                // the SMS path starts with the returned code. Otherwise the code field holds a new
                // Base64 image that replaces the shown one.
                if (yzmData.isSuccess()) {
                    if (subscription != null && !subscription.isDisposed()) {
                        subscription.dispose();
                    }
                    dialog.dismiss();
                    interval = 45;
                    mCheckCode = yzmData.getCode();
                    mFetchCodeBtn.setEnabled(false);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.arg1 = interval;
                            if (interval > 1) {
                                msg.what = 0;
                            } else {
                                msg.what = 1;
                                // countdown finished, stop this task
                                cancel();
                            }
                            handler.sendMessage(msg);
                            interval--;
                        }
                    };
                    mTimer.schedule(task, 0, 1000);
                } else {
                    String bitamp = yzmData.getCode();
                    byte[] decodedString = Base64.decode(bitamp, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    ivEwm.setImageBitmap(decodedByte);
                }

            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                PromptUtil.show(RegisterActivity.this, data.toString());
            }
        };
    }

    private ResponseHandler getReshYzmResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                // On success, the data is the new image as Base64 text.
                String bitamp = data.toString();
                byte[] decodedString = Base64.decode(bitamp, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                ivEwm.setImageBitmap(decodedByte);
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                PromptUtil.show(RegisterActivity.this, data.toString());
            }
        };
    }

    /**
     * Holds the refresh interval. It stays null until getTimeFlush runs, which is why each dispose
     * first checks for null.
     */
    private Disposable subscription;

    public void getTimeFlush() {
        // Runs on the main thread and emits 0, 1, 2 … each second. Values 0, 60, 120 … pass the
        // modulo test, so the image refreshes at once and then every 60 seconds.
        subscription = Observable
                .interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (aLong % 60 == 0) {
                            mPersonService.tryRlushImageYzm(mPhoneView.getText().toString().trim(), getReshYzmResponseHandler());
                        }
                    }
                });
    }

}
