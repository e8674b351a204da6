/*
 * Exercises registration: fetching a check code with its button countdown, each form rule with its
 * toast, a sign-up and a refused repeat, and a service call that fails. Private RegisterActivity
 * fields are read or set through reflection to reach the sent code and the countdown.
 */
package cn.sellevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import cn.sellevel.R;
import cn.sellevel.util.ActivityUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {
    private RegisterActivity register;
    private Button codeButton;

    @Before
    public void open() {
        // A login screen is opened first, so LoginActivity.INSTANCE, checked after registering,
        // refers to an open screen.
        Robolectric.buildActivity(LoginActivity_.class).setup();
        register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        codeButton = register.findViewById(R.id.fetch_check_code_btn);
    }

    /**
     * Sets the named private field when value is non-null, then returns its value; a null value
     * only reads, so this cannot set a field to null.
     */
    private Object field(String name, Object value) throws Exception {
        Field f = RegisterActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) {
            f.set(register, value);
        }
        return f.get(register);
    }

    /**
     * Inputs in order: user name, password, phone, check code, card number, card password; returns
     * the latest toast.
     */
    private String submit(String... input) {
        register.mUserNameView.setText(input[0]);
        register.mPassWordView.setText(input[1]);
        register.mPhoneView.setText(input[2]);
        register.mCheckCodeView.setText(input[3]);
        register.mCardNumView.setText(input[4]);
        register.mCardPasswordView.setText(input[5]);
        register.onRegisterClicked(null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fetchesCheckCodeAndCountsDown() throws Exception {
        // A malformed number is refused before any request, leaving the button enabled.
        register.mPhoneView.setText("123");
        codeButton.performClick();
        assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(codeButton.isEnabled());

        register.mPhoneView.setText("13800138000");
        codeButton.performClick();
        waitFor(() -> codeButton.getText().toString().matches("\\d+s后，可\n重新获取"));
        // The code the server sent is kept in mCheckCode, six characters long.
        assertEquals(6, ((String) field("mCheckCode", null)).length());
        assertTrue(!codeButton.isEnabled());
        // With interval lowered to 1 the countdown ends within the wait, and the button comes back
        // enabled with its first label.
        field("interval", 1);
        waitFor(codeButton::isEnabled);
        assertEquals("获取验证码", codeButton.getText().toString());
    }

    @Test
    public void registersNewUserThenRefusesTakenName() throws Exception {
        register.mPhoneView.setText("13800138009");
        codeButton.performClick();
        waitFor(() -> !codeButton.isEnabled());
        String code = (String) field("mCheckCode", null);

        // Empty card fields are accepted; success closes both screens, opens IHealthActivity and
        // stores name, token and person info.
        submit("newuser01", "pass01", "13800138009", code, "", "");
        waitFor(register::isFinishing);
        assertTrue(LoginActivity.INSTANCE.isFinishing());
        assertEquals(IHealthActivity.class.getName(), opened(register).getComponent().getClassName());
        assertEquals("newuser01", pref("username"));
        assertEquals(32, pref("token").length());
        assertTrue(pref("personInfo").contains("\"username\":\"newuser01\""));

        // The same name again is refused, and the stored token is cleared.
        submit("newuser01", "pass01", "13800138009", code, "", "");
        waitForToast("用户名已存在");
        assertNull(pref("token"));
    }

    @Test
    public void promptsEachRuleOfTheForm() throws Exception {
        // Presetting the expected code lets the form be checked without fetching one.
        field("mCheckCode", "123456");
        // Each submission breaks one rule, in the order checked, and the offending field is
        // animated.
        assertEquals("用户名不能为空", submit("", "pass01", "13800138000", "123456", "", ""));
        assertTrue(register.mUserNameView.getAnimation() != null);
        assertEquals("用户名不能为非法字符", submit("amy 01", "pass01", "13800138000", "123456", "", ""));
        assertEquals("用户名长度应为 5~20 位", submit("amy", "pass01", "13800138000", "123456", "", ""));
        assertEquals("密码不能为空", submit("amy02", "", "13800138000", "123456", "", ""));
        assertEquals("密码长度应为 5~20 位", submit("amy02", "pass", "13800138000", "123456", "", ""));
        assertEquals("请输入合法的手机号码", submit("amy02", "pass01", "1380013800", "123456", "", ""));
        assertEquals("验证码不能为空", submit("amy02", "pass01", "13800138000", "", "", ""));
        assertEquals("验证码不正确", submit("amy02", "pass01", "13800138000", "654321", "", ""));
        // A card number without its password is refused.
        assertEquals("卡号密码不能为空", submit("amy02", "pass01", "13800138000", "123456", "C100", ""));
        assertTrue(register.mCardPasswordView.getAnimation() != null);

        ConnectivityManager cm = (ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the form is refused and the code button does nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("亲，您未联网哦", submit("amy02", "pass01", "13800138000", "123456", "", ""));
        codeButton.performClick();
        assertTrue(codeButton.isEnabled());
    }

    @Test
    public void requestTheServerDoesNotServeFailsWithAMessage() throws Exception {
        Object[] reply = new Object[2];
        // The server gives no success reply for this call, so the failure slot gets the generic
        // network message.
        ActivityUtil.getApplication(register).getPersonSevice(register).tryRlushImageYzm("13800138000", keep(reply));
        waitFor(() -> reply[1] != null);
        assertEquals("网络异常，请检查", reply[1]);
    }
}
