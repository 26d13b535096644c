/*
 * Backs the keyboard screen: getContentLayout names the layout, and initComponent sets the title
 * and binds its sixteen buttons into a 4x4 grid.
 */
package com.mimera.jijiubang.activity;

import android.widget.Button;

import com.mimera.jijiubang.R;

public class KeyBoardActivity extends EventBusBaseActivity {

    Button[][] buttons = new Button[4][4]; // 存储按钮的数组

    @Override
    public void initComponent() {
        setTitle(R.string.label_keyboard);
        // Buttons fill row by row, so button_n lands at row (n-1)/4, column (n-1)%4; for example,
        // button_6 goes to buttons[1][1] and button_13 to buttons[3][0].
        buttons[0][0] = findViewById(R.id.button_1);
        buttons[0][1] = findViewById(R.id.button_2);
        buttons[0][2] = findViewById(R.id.button_3);
        buttons[0][3] = findViewById(R.id.button_4);
        buttons[1][0] = findViewById(R.id.button_5);
        buttons[1][1] = findViewById(R.id.button_6);
        buttons[1][2] = findViewById(R.id.button_7);
        buttons[1][3] = findViewById(R.id.button_8);
        buttons[2][0] = findViewById(R.id.button_9);
        buttons[2][1] = findViewById(R.id.button_10);
        buttons[2][2] = findViewById(R.id.button_11);
        buttons[2][3] = findViewById(R.id.button_12);
        buttons[3][0] = findViewById(R.id.button_13);
        buttons[3][1] = findViewById(R.id.button_14);
        buttons[3][2] = findViewById(R.id.button_15);
        buttons[3][3] = findViewById(R.id.button_16);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_keyboard;
    }
}
