/*
 * Covers password resets from two screens. ResetPWDActivity checks two password fields and sends
 * the reset to the server. ResetPasswordActivity is a WebView page whose client turns special
 * links into going back, closing, or storing login data.
 */
package cn.sellevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sellevel.R;
import cn.sellevel.http.IHealthClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PasswordResetTest extends AppTest {

    private ResetPWDActivity openResetPWD(String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPWDActivity_.class);
        return Robolectric.buildActivity(ResetPWDActivity_.class, intent.putExtra("username", username)).setup().get();
    }

    /**
     * Returns the latest toast right after the click, which only catches checks made before any
     * request; server replies need waitForToast.
     */
    private String reset(ResetPWDActivity activity, String password, String again) {
        activity.mNewPassWord.setText(password);
        activity.mNewPassWord_Again.setText(again);
        activity.findViewById(R.id.reset_password_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void setsNewPasswordAndOpensLogin() throws Exception {
        ResetPWDActivity activity = openResetPWD("amy01");
        reset(activity, "newpass01", "newpass01");
        waitForToast("修改成功！");
        assertEquals(LoginActivity_.class.getName(), opened(activity).getComponent().getClassName());
    }

    @Test
    public void checksPasswordsBeforeSendingAndShowsRefusal() throws Exception {
        // The server has no user by this name, so the final request is refused.
        ResetPWDActivity activity = openResetPWD("nobody01");
        // Checks run in order: empty first field, empty second field, then a mismatch.
        assertEquals("输入密码不能为空", reset(activity, "", "newpass01"));
        assertEquals("再次输入密码不能为空", reset(activity, "newpass01", ""));
        assertEquals("两次输入密码不相同", reset(activity, "newpass01", "newpass02"));
        // A token is stored beforehand to show that the refusal clears it.
        setPref("token", "t42");
        reset(activity, "newpass01", "newpass01");
        waitForToast("用户不存在");
        assertNull(pref("token"));
    }

    @Test
    public void webPageHandlesBackSuccessAndOtherUrls() {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        String base = IHealthClient.getPersonalBaseUrl();
        // The page starts at appgetpsw.do under the personal base URL, with its title bar hidden.
        assertEquals(base + "appgetpsw.do", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.webview_title).getVisibility());
        View progress = activity.findViewById(R.id.mProgressBar);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Same-host links load inside the page and show the progress bar again.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "step2.do"));
        assertEquals(base + "step2.do", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // With history, both the sellevel:back link and the back key go back instead of closing,
        // one goBack each.
        shadowOf(web).setCanGoBack(true);
        client.shouldOverrideUrlLoading(web, "sellevel:back");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // Without history, the same link closes the page.
        client.shouldOverrideUrlLoading(web, "sellevel:back");
        assertTrue(activity.isFinishing());

        ResetPasswordActivity second = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        WebView secondWeb = second.findViewById(R.id.webView);
        // A passwordReset.do link carrying username and token stores both in preferences and
        // closes the page.
        shadowOf(secondWeb).getWebViewClient().shouldOverrideUrlLoading(secondWeb,
                base + "passwordReset.do?username=amy01&token=t42");
        assertEquals("amy01", pref("username"));
        assertEquals("t42", pref("token"));
        assertTrue(second.isFinishing());
    }
}
