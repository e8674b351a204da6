/*
 * Checks the service pack detail screen: the rows loaded for a pack, the last-update label in its
 * XListView header, and back closing the screen. It also checks that a pull-down refresh replaces
 * rather than appends rows.
 */
package cn.sellevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sellevel.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServicePackDetailTest extends AppTest {

    private ServicePackDetailActivity open(String packageID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServicePackDetailActivity_.class)
                .putExtra("residentID", "R1").putExtra("packageID", packageID);
        return Robolectric.buildActivity(ServicePackDetailActivity_.class, intent).setup().get();
    }

    /**
     * Adapter position 0 is the XListView header; its second child is the time text set through
     * setRefreshTime.
     */
    private static String refreshLabel(XListView list) {
        ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
        return ((TextView) header.getChildAt(1)).getText().toString();
    }

    @Test
    public void showsThePacksDetailsAndBackCloses() throws Exception {
        ServicePackDetailActivity activity = open("P1");
        waitFor(() -> activity.servicePackDetailList.size() == 2);
        assertEquals("血压测量", activity.servicePackDetailList.get(0).getName());
        assertEquals("健康讲座", activity.servicePackDetailList.get(1).getName());
        assertTrue(refreshLabel(activity.ServiceListView).startsWith("上次更新时间："));
        activity.iv_back.performClick();
        assertTrue(activity.isFinishing());

        // An unknown pack loads no rows, so the wait is on the label, which is still set.
        ServicePackDetailActivity unknown = open("P9");
        waitFor(() -> !refreshLabel(unknown.ServiceListView).isEmpty());
        assertEquals(0, unknown.servicePackDetailList.size());
    }

    @Test
    public void pullingDownReloadsWithoutDoublingRows() throws Exception {
        ServicePackDetailActivity activity = open("P1");
        waitFor(() -> activity.servicePackDetailList.size() == 2);
        XListView list = activity.ServiceListView;
        long now = SystemClock.uptimeMillis();
        // Down at y 10 then a move to y 400 is a 390-pixel drag; divided by 1.8 it gives a
        // 216-pixel header, past the 60dp threshold at densities up to 3. The up event therefore
        // triggers a refresh, which empties the list first.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals(0, activity.servicePackDetailList.size());
        // A second refresh while the first is pending; after the extra wait and idle the list
        // still holds two rows, not four.
        activity.onRefresh();
        waitFor(() -> activity.servicePackDetailList.size() == 2);
        Thread.sleep(100);
        idle();
        assertEquals(2, activity.servicePackDetailList.size());
    }
}
