// Small replacement for QMUI arch's activity base (not served by any registry), written from its callers.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.skin.QMUISkinManager;

/** Registers QMUI's skin manager while shown, so QMUI widgets (the top bar's back icon) get their theme colours. */
public abstract class b_2 extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QMUISkinManager.defaultInstance(this).unRegister(this);
    }
}
