// Small replacement for Anko's startActivity extension (not served by any registry), written from its callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    org.jetbrains.anko.c.a.c(this, T::class.java, params)
