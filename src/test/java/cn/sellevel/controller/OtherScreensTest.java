/*
 * Drives several screens directly through their handlers. It checks reminder settings saved to the
 * sellevel preferences and the countdown screen's run of labels. It also checks two WebView pages,
 * using the Robolectric shadow's records of loaded URLs, headers and goBack calls.
 */
package cn.sellevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.sellevel.R;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.view.ObservableWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OtherScreensTest extends AppTest {
    /**
     * A single back key-down, passed straight to onKeyDown rather than dispatched as a down-up
     * pair.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * Every reminder opens with interval 2 and both minutes at 30, so only the hours and the
     * source vary between cases.
     */
    private RemindSettingActivity openRemind(String source, int startHour, int endHour) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindSettingActivity_.class)
                .putExtra("interval", 2).putExtra("startHour", startHour).putExtra("startMinute", 30)
                .putExtra("endHour", endHour).putExtra("endMinute", 30).putExtra("source", source);
        return Robolectric.buildActivity(RemindSettingActivity_.class, intent).setup().get();
    }

    @Test
    public void reminderSavesMedicineOrSitSettings() {
        RemindSettingActivity medicine = openRemind("medicine", 8, 20);
        assertEquals("用药提醒", medicine.mTitleView.getText().toString());
        medicine.onSureClicked(null);
        // Mode 0 is the private mode; the saved keys are prefixed with the source, medicine_ or
        // sit_.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sellevel", 0);
        assertEquals(2, prefs.getInt("medicine_interval", -1));
        assertEquals(8, prefs.getInt("medicine_start_hour", -1));
        assertEquals(20, prefs.getInt("medicine_end_hour", -1));
        assertEquals(30, prefs.getInt("medicine_end_minute", -1));
        // Each source returns its own result code: 2008 for medicine, 2009 for sit.
        assertEquals(2008, shadowOf(medicine).getResultCode());
        assertTrue(medicine.isFinishing());

        RemindSettingActivity sit = openRemind("sit", 9, 18);
        assertEquals("久坐提醒", sit.mTitleView.getText().toString());
        sit.onSureClicked(null);
        assertEquals(9, prefs.getInt("sit_start_hour", -1));
        assertEquals(2009, shadowOf(sit).getResultCode());
    }

    @Test
    public void reminderEndMustBeAfterStartUnlessOff() {
        // Start and end both at 9:30, which the check refuses, so the screen stays open.
        RemindSettingActivity remind = openRemind("sit", 9, 9);
        remind.onSureClicked(null);
        assertEquals("结束时间必须大于起始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(remind.isFinishing());
        // Selection 0 saves interval 0 and finishes even though the times are still equal.
        remind.mSpinner.setSelection(0);
        remind.onSureClicked(null);
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("sellevel", 0).getInt("sit_interval", -1));
        assertTrue(remind.isFinishing());
    }

    @Test
    public void countdownShowsFiveToGoThenCloses() throws Exception {
        SportsTheCountdownActivity countdown = Robolectric.buildActivity(SportsTheCountdownActivity_.class).setup().get();
        // Back is consumed during the countdown instead of closing the screen.
        assertTrue(countdown.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        List<String> shown = new ArrayList<>();
        // Polls for up to ten seconds, 1000 rounds of 10 ms, recording a label only when it
        // differs from the last one seen, so a label shown over many rounds counts once.
        for (int i = 0; i < 1000 && !countdown.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
            String text = countdown.text.getText().toString();
            if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                shown.add(text);
            }
        }
        assertEquals(Arrays.asList("5", "4", "3", "2", "1", "GO"), shown);
        assertEquals(20032, shadowOf(countdown).getResultCode());
    }

    @Test
    public void webContentLoadsSignedWithTitleProgressAndBack() {
        String url = IHealthClient.getBaseUrlWithoutMobileapi() + "newsDetail.do?id=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewForShowContent.class)
                .putExtra("URL", url).putExtra("type", "健康资讯");
        WebViewForShowContent page = Robolectric.buildActivity(WebViewForShowContent.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertTrue(web instanceof ObservableWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The load carries a 32-character sign header.
        assertEquals(32, shadowOf(web).getLastAdditionalHttpHeaders().get("sign").length());
        assertEquals("健康资讯", ((android.widget.TextView) page.findViewById(R.id.webview_title_tv)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.webview_title_bar_shared).getVisibility());
        ProgressBar progress = page.findViewById(R.id.mProgressBar);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // Returns true for a link, but the last loaded URL stays the first one, so this page does
        // not follow links itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&page=2"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Keys other than back leave the page open.
        press(page, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(page.isFinishing());
        // Back here closes the page and starts SplashActivity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(page.isFinishing());
        assertEquals(SplashActivity.class.getName(), opened(page).getComponent().getClassName());
    }

    @Test
    public void storeLoadsItsUrlAndGoesBackInHistory() {
        WebViewForStoreActivity store = Robolectric.buildActivity(WebViewForStoreActivity_.class).setup().get();
        WebView web = store.showContentWebView;
        assertEquals(IHealthClient.getStoreURL(), shadowOf(web).getLastLoadedUrl());
        // Unlike the content page, the store loads the link itself and shows its progress bar
        // again.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, IHealthClient.getStoreURL() + "#item");
        assertEquals(IHealthClient.getStoreURL() + "#item", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, store.mProgressBar.getVisibility());
        shadowOf(web).setCanGoBack(true);
        // The sellevel:back link goes back once, and the back key with history goes back a second
        // time, hence two goBack calls.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sellevel:back");
        assertTrue(store.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // With no history left, back closes the store.
        press(store, KeyEvent.KEYCODE_BACK);
        assertTrue(store.isFinishing());
    }
}
