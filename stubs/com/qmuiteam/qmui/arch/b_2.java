// Small replacement for QMUI arch's activity base (not served by any registry), written from its callers.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public abstract class b_2 extends AppCompatActivity {
}
