/*
 * Checks the settings screen for a logged-in user, and SimpleWebView. Settings shows name and
 * avatar from stored person info, opens other screens, logs out through a dialog, and offers an
 * update only when the server's version is newer. SimpleWebView signs loads to its own host with
 * token, timestamp and sign headers, hands tel: links to the system, and can show a service rating
 * dialog.
 */
package cn.sellevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sellevel.R;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.util.MD5;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsAndWebViewTest extends AppTest {
    private SettingActivity settings;

    @Before
    public void logIn() throws Exception {
        // Each test starts logged in, with the token and fetched person info stored, before
        // settings opens.
        logInAmy();
        settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
    }

    @Test
    public void showsVersionAvatarAndName() {
        assertEquals("version 1.0", settings.versionInfo.getText().toString());
        // The stored real name is shown when present.
        assertEquals("艾米", settings.mUserNameTV.getText().toString());
        assertTrue(settings.mAvatar.getDrawable() != null);
        // An empty realName falls back to the username.
        settings.setUserName("{\"username\":\"bob01\",\"realName\":\"\"}");
        assertEquals("bob01", settings.mUserNameTV.getText().toString());
        setPref("personInfo", null);
        // Without stored person info the name is blank.
        assertEquals("", Robolectric.buildActivity(SettingActivity_.class).setup().get().mUserNameTV.getText().toString());
    }

    @Test
    public void clicksOpenTheirScreensAndQuitLogsOut() {
        settings.findViewById(R.id.setting_account_management).performClick();
        assertEquals(PersonSettingActivity_.class.getName(), opened(settings).getComponent().getClassName());
        settings.findViewById(R.id.basic_record).performClick();
        Intent record = opened(settings);
        assertEquals(SimpleWebView.class.getName(), record.getComponent().getClassName());
        // Basic record opens SimpleWebView with the archive URL and a title extra.
        assertEquals(IHealthClient.getPersonalBaseUrl() + "personArchives/detail.do", record.getStringExtra("URL"));
        assertEquals("基本档案", record.getStringExtra("title"));

        settings.findViewById(R.id.setting_quit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注销", shadowOf(dialog).getTitle().toString());
        // Confirming logout clears the token and person info, opens login and finishes settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(pref("token"));
        assertNull(pref("personInfo"));
        assertEquals(LoginActivity_.class.getName(), opened(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() throws Exception {
        settings.findViewById(R.id.setting_version).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The server offers 2.0, newer than the installed build, so a dialog appears; confirming
        // opens the download link with ACTION_VIEW.
        assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = opened(settings);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("/download/sellevel-2.0.apk"));

        // With the installed versionCode raised to 2 the offer is no longer newer, and only a
        // toast appears.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo("cn.sellevel").versionCode = 2;
        settings.findViewById(R.id.setting_version).performClick();
        waitForToast("当前已是最新版本");

        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the record click shows a toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.basic_record).performClick();
        assertEquals("网络异常，请检查", ShadowToast.getTextOfLatestToast());
        assertNull(opened(settings));
    }

    private SimpleWebView openWebView(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebView.class)
                .putExtra("URL", IHealthClient.getPersonalBaseUrl() + "personArchives/detail.do")
                .putExtra("doctorID", "d7").putExtra("tag", tag);
        return Robolectric.buildActivity(SimpleWebView.class, intent).setup().get();
    }

    @Test
    public void webViewSignsSameOriginLoadsAndHandlesLinks() {
        SimpleWebView page = openWebView(null);
        WebView web = page.findViewById(R.id.simple_webView);
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The doctorID extra travels as the token header; sign is MD5Salt over the token plus the
        // timestamp.
        assertEquals("d7", headers.get("token"));
        assertEquals(MD5.MD5Salt("d7" + headers.get("timestamp"), "SIGN_SALT_PLACEHOLDER"), headers.get("sign"));
        // With no tag the rating frame stays hidden.
        assertEquals(View.GONE, page.f_pj.getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // tel: links are handed to the system as ACTION_VIEW with the same URI.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        Intent dial = opened(page);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        client.shouldOverrideUrlLoading(web, IHealthClient.getPersonalBaseUrl() + "next.do");
        // Same-host links reuse the page's headers; another host gets a load with other headers.
        assertEquals(headers, shadowOf(web).getLastAdditionalHttpHeaders());
        client.shouldOverrideUrlLoading(web, "http://other.example/page");
        assertEquals("http://other.example/page", shadowOf(web).getLastLoadedUrl());
        assertFalse(headers.equals(shadowOf(web).getLastAdditionalHttpHeaders()));

        shadowOf(web).setCanGoBack(false);
        press(page, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(page.isFinishing());
        client.onPageStarted(web, "yjk://app/goBack", null);
        assertTrue(page.isFinishing());
        assertEquals(SplashActivity.class.getName(), opened(page).getComponent().getClassName());
    }

    @Test
    public void webViewWithTagRatesTheService() {
        SimpleWebView page = openWebView("service");
        // Tag service shows the rating frame.
        assertEquals(View.VISIBLE, page.f_pj.getVisibility());
        page.f_pj.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RatingBar rating = dialog.getWindow().findViewById(R.id.ratingbar);
        TextView title = dialog.getWindow().findViewById(R.id.tv_title);
        // The dialog title follows the rating: 1, 3 and 5 stars give three different labels.
        rating.setRating(1);
        assertEquals("很差", title.getText().toString());
        rating.setRating(3);
        assertEquals("一般", title.getText().toString());
        rating.setRating(5);
        assertEquals("很好", title.getText().toString());
        // Confirming marks the service rated and makes the frame unclickable, so it cannot be
        // rated again.
        dialog.getWindow().findViewById(R.id.bt_sure).performClick();
        assertEquals("已评价", page.tv_pj.getText().toString());
        assertFalse(page.f_pj.isClickable());
    }
}
