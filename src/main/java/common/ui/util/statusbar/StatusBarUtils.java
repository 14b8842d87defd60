/*
 * Passes the activity straight to QMUIStatusBarHelper's light- or dark-mode call; the private
 * constructor keeps the class static-only.
 */
package common.ui.util.statusbar;

import android.app.Activity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * 状态栏文字颜色：浅色模式为深色文字，深色模式为浅色文字
 */
public final class StatusBarUtils {

    private StatusBarUtils() {}

    public static void setLightMode(Activity activity) {
        QMUIStatusBarHelper.setStatusBarLightMode(activity);
    }

    public static void setDarkMode(Activity activity) {
        QMUIStatusBarHelper.setStatusBarDarkMode(activity);
    }
}
