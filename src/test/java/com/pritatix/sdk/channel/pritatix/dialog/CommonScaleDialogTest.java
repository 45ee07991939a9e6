/*
 * Exercises CommonScaleDialog: each test sets title, buttons, close icon and content layout by
 * resource name, shows the dialog directly or through DialogStack, then finds views on
 * ShadowDialog.getLatestDialog(). The tests pin down its rules: nothing shows until a content view
 * is set, parts left unset stay GONE, and dismiss empties the content and bottom containers. They
 * also pin down that DialogStack shows only its top dialog, hiding the one below on push and
 * showing it again on pop.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.sdk.dialog.DialogStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Builds CommonScaleDialog as the SDK's reminders do and reads the dialog Robolectric shows.
@RunWith(RobolectricTestRunner.class)
public class CommonScaleDialogTest {
    /**
     * Each listener appends its name, so one list checks both that every click fired and the order
     * they fired in.
     */
    private final List<String> clicks = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // DialogStack's static instance survives between Robolectric tests; clearing it keeps an
        // earlier test's dialogs off the stack.
        Field f = DialogStack.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showsConfiguredDialogThroughStack() {
        CommonScaleDialog d = new CommonScaleDialog(activity);
        d.setLtTitle("温馨提示");
        d.setSubmitText("同意", v -> clicks.add("submit"));
        d.setCancelText("拒绝", v -> clicks.add("cancel"));
        d.setCloseVisible(View.VISIBLE, v -> clicks.add("close"));
        d.setSubContentView("lt_dialog_message", true);
        // Pushing shows the dialog; show() is not called here.
        DialogStack.getInstance().push(d, activity);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("温馨提示", this.<TextView>find(shown, "lt_common_title").getText().toString());
        TextView cancel = find(shown, "lt_common_cancel");
        assertEquals("拒绝", cancel.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("同意", this.<TextView>find(shown, "lt_common_submit").getText().toString());
        assertEquals(View.VISIBLE, find(shown, "lt_iv_dialog_close").getVisibility());
        // No setter touched the help icon, so it stays GONE while the close icon set to VISIBLE is
        // shown.
        assertEquals(View.GONE, find(shown, "lt_iv_dialog_help").getVisibility());
        assertNotNull(find(shown, "lt_tv_dialog_message"));
        find(shown, "lt_common_submit").performClick();
        cancel.performClick();
        find(shown, "lt_iv_dialog_close").performClick();
        // Each click reaches the listener given with its setter, in click order.
        assertEquals("[submit, cancel, close]", clicks.toString());
    }

    @Test
    public void showsNothingBeforeContentAndHidesEmptyTitleRow() {
        CommonScaleDialog d = new CommonScaleDialog(activity);
        // Without setSubContentView, show() displays nothing, so ShadowDialog has no latest dialog
        // yet.
        d.show();
        assertNull(ShadowDialog.getLatestDialog());
        d.setSubContentView("lt_dialog_message", true);
        d.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        // No title was set, so the whole title row is GONE, not only its text; cancel and close
        // also default to GONE.
        assertEquals(View.GONE, find(shown, "lt_common_title_ly").getVisibility());
        assertEquals(View.GONE, find(shown, "lt_common_cancel").getVisibility());
        assertEquals(View.GONE, find(shown, "lt_iv_dialog_close").getVisibility());
    }

    @Test
    public void bottomViewGoesToListenerAndDismissEmptiesContainers() {
        View[] bottom = new View[1];
        CommonScaleDialog d = new CommonScaleDialog(activity);
        // The same layout name serves as the bottom view. The listener receives the inflated view,
        // which is then found as the first child of the bottom container.
        d.setBottomView("lt_dialog_message");
        d.setBottomViewListener(v -> bottom[0] = v);
        d.setSubContentView("lt_dialog_message", true);
        d.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        ViewGroup bottomLy = find(shown, "lt_common_bottom_view");
        ViewGroup content = find(shown, "lt_view_dialog_content");
        assertEquals(View.VISIBLE, bottomLy.getVisibility());
        assertSame(bottom[0], bottomLy.getChildAt(0));
        assertEquals(1, content.getChildCount());
        // dismiss hides the window and also removes the children added to both the content and
        // bottom containers.
        d.dismiss();
        assertFalse(shown.isShowing());
        assertEquals(0, content.getChildCount());
        assertEquals(0, bottomLy.getChildCount());
    }

    @Test
    public void hideDisplayAndStackOrder() {
        CommonScaleDialog first = dialog();
        DialogStack.getInstance().push(first, activity);
        Dialog firstShown = ShadowDialog.getLatestDialog();
        // hide and display toggle the same window without dismissing it, so firstShown stays the
        // latest dialog until the next push.
        first.hide();
        assertFalse(firstShown.isShowing());
        first.display();
        assertTrue(firstShown.isShowing());

        // A second push hides the first dialog; pop hides the top one and shows the one beneath it
        // again.
        DialogStack.getInstance().push(dialog(), activity);
        Dialog secondShown = ShadowDialog.getLatestDialog();
        assertFalse(firstShown.isShowing());
        assertTrue(secondShown.isShowing());
        DialogStack.getInstance().pop(activity);
        assertFalse(secondShown.isShowing());
        assertTrue(firstShown.isShowing());
    }

    /**
     * A dialog shows nothing without content, so this helper always sets it.
     */
    private CommonScaleDialog dialog() {
        CommonScaleDialog d = new CommonScaleDialog(activity);
        d.setSubContentView("lt_dialog_message", true);
        return d;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(Dialog dialog, String id) {
        return (T) dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}
