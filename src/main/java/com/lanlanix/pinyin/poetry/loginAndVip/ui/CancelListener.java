/*
 * Shared dialog action listener whose only effect is to dismiss the dialog it was clicked in.
 */
package com.lanlanix.pinyin.poetry.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class CancelListener implements QMUIDialogAction.ActionListener {
    /**
     * It keeps no state, so one instance serves every dialog.
     */
    public static final CancelListener INSTANCE = new CancelListener();

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
