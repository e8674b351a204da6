/*
 * Drives the family-switch screen after logInAmy and checks its list, letter side bar, edit link
 * and pick result, then the expired-session path, then the name sort alone. The first test waits
 * for four members to load, touches the side bar at Z, clicks the edit row and then picks rows.
 * The second swaps in a bad token before the screen starts. The third sorts seven names directly
 * and asks the adapter where each letter's section begins.
 */
package cn.sellevel.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.sellevel.R;
import cn.sellevel.dao.SwicthFamilyPersonAdapter;
import cn.sellevel.model.FamilyPersonalInfo;
import cn.sellevel.util.PinyinComparatorForSwicthPerson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SwitchFamilyPersonTest extends AppTest {

    /**
     * Reads names through the adapter, so it sees the sorted order that the screen shows.
     */
    private static String name(ListView list, int position) {
        return ((FamilyPersonalInfo) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void listsFamilyInPinyinOrderAndReturnsThePickedOne() throws Exception {
        logInAmy();
        SwitchFamilyPersonActivity activity = Robolectric.buildActivity(SwitchFamilyPersonActivity_.class).setup().get();
        ListView list = activity.mFamilyListView;
        // Rows are not present when setup returns, so the assertions wait until the adapter holds
        // all four.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("艾米 李强 王芳 张伟",
                name(list, 0) + " " + name(list, 1) + " " + name(list, 2) + " " + name(list, 3));

        View sideBar = activity.mFamilySideBar;
        // Aims at the middle of the 26th of 27 equal slots, (25 + 0.5) / 27 of the height; a
        // 270-pixel bar gives y = 255, which the next asserts expect to map to Z.
        float zY = sideBar.getHeight() * 25.5f / 27;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, zY, 0));
        assertEquals("Z", activity.mTipView.getText().toString());
        assertEquals(View.VISIBLE, activity.mTipView.getVisibility());
        // 张伟 is the only name under Z and sorts last, so touching Z selects row 3.
        assertEquals(3, list.getSelectedItemPosition());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, zY, 0));
        // Lifting the finger hides the letter tip again.
        assertEquals(View.GONE, activity.mTipView.getVisibility());

        activity.findViewById(R.id.edit_family_person_layout).performClick();
        assertEquals(FamilyGroupActivity_.class.getName(), opened(activity).getComponent().getClassName());

        // Picking row 3 returns result code 2016 with that member's id, name and avatar path.
        shadowOf(list).performItemClick(3);
        assertEquals(2016, shadowOf(activity).getResultCode());
        assertEquals(4L, shadowOf(activity).getResultIntent().getSerializableExtra("userId"));
        assertEquals("张伟", shadowOf(activity).getResultIntent().getStringExtra("userName"));
        assertEquals("upload/avatar/zhangwei.png", shadowOf(activity).getResultIntent().getStringExtra("userAvatar"));
        // A second pick overwrites the result intent, so the row clicked last, here Amy at row 0,
        // is what the caller receives.
        shadowOf(list).performItemClick(0);
        assertEquals("upload/avatar/amy.png", shadowOf(activity).getResultIntent().getStringExtra("userAvatar"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        logInAmy();
        // An unrecognised token and no stored person info force the expiry path: the screen
        // finishes, the token preference is cleared and login opens.
        setPref("token", "expired-token");
        setPref("personInfo", null);
        SwitchFamilyPersonActivity activity = Robolectric.buildActivity(SwitchFamilyPersonActivity_.class).setup().get();
        waitFor(activity::isFinishing);
        assertNull(pref("token"));
        assertEquals(LoginActivity_.class.getName(), opened(activity).getComponent().getClassName());
    }

    @Test
    public void sortsByPinyinWithOtherNamesLastAndFindsEachLettersFirstRow() {
        List<FamilyPersonalInfo> people = new ArrayList<>();
        for (String name : new String[] {"张伟", "123abc", "王芳", "bob01", "李强", "李娜", "amy01"}) {
            FamilyPersonalInfo person = new FamilyPersonalInfo();
            person.setName(name);
            people.add(person);
        }
        Collections.sort(people, new PinyinComparatorForSwicthPerson());
        StringBuilder order = new StringBuilder();
        for (FamilyPersonalInfo person : people) {
            order.append(person.getName()).append(' ');
        }
        // Latin and Chinese names interleave by initial letter, with 李娜 before 李强 by the syllable
        // after li, and the name starting with a digit goes last.
        assertEquals("amy01 bob01 李娜 李强 王芳 张伟 123abc ", order.toString());

        SwicthFamilyPersonAdapter adapter = new SwicthFamilyPersonAdapter(RuntimeEnvironment.getApplication(), people, null);
        // Each lookup returns the first sorted row with that initial: L at 2, # (the digit name)
        // at 6, and -1 for a letter that no name has.
        assertEquals(2, adapter.getPositionForSection('L'));
        assertEquals(6, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('C'));
    }
}
