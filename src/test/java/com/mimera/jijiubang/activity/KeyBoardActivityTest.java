/*
 * Opens the keyboard screen under Robolectric and checks its title, and that its 4 by 4 buttons
 * array holds the views with ids button_1 to button_16, filled row by row.
 */
package com.mimera.jijiubang.activity;

import com.mimera.jijiubang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardActivityTest {

    @Test
    public void opensTitledWithButtonsBoundRowByRow() {
        ActivityController<KeyBoardActivity> controller = Robolectric.buildActivity(KeyBoardActivity.class).setup();
        KeyBoardActivity activity = controller.get();
        assertEquals(activity.getString(R.string.label_keyboard), activity.getTitle());
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // Row r, column c maps to button_(4r+c+1): for example r=1, c=2 gives button_7.
                int id = activity.getResources().getIdentifier("button_" + (4 * r + c + 1), "id", activity.getPackageName());
                assertEquals(id, activity.buttons[r][c].getId());
            }
        }
        controller.destroy();
    }
}
