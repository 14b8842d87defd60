package com.lanlanix.pinyin.poetry.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.b_2;
import com.qmuiteam.qmui.widget.dialog.c_2;

final class CancelListener implements c_2.b_2 {
    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public final void a(b_2 dialog, int i) {
        dialog.dismiss();
    }
}
