// Small replacement for XXPermissions (not served by any registry), written from its callers.
package d.c.a;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class i_2 {

    private static boolean checkMode;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private i_2(Context context) {
        this.context = context;
    }

    /** In check mode a request for a permission the manifest does not declare throws. */
    public static void i(boolean check) {
        checkMode = check;
    }

    public static i_2 m(Context context) {
        return new i_2(context);
    }

    public i_2 g(String permission) {
        permissions.add(permission);
        return this;
    }

    /** Reports the granted list when all are granted, else the denied ones (no dialog is shown). */
    public void h(c_2 callback) {
        if (checkMode) {
            checkDeclared();
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (d(context, permission) ? granted : denied).add(permission);
        }
        if (denied.isEmpty()) {
            callback.a(granted, true);
        } else {
            callback.b(denied, false);
        }
    }

    private void checkDeclared() {
        String[] declared;
        try {
            declared = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        List<String> manifest = declared == null ? new ArrayList<>() : Arrays.asList(declared);
        for (String permission : permissions) {
            if (!manifest.contains(permission)) {
                throw new IllegalStateException(permission + " is not declared in the manifest");
            }
        }
    }

    /** Opens the system settings page for the permission; the result comes back with request code 1025. */
    public static void l(Activity activity, String permission) {
        boolean allFiles = Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= 30;
        Intent intent = new Intent(allFiles ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1025);
    }

    public static boolean d(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            // The check of the primary shared storage, as the no-argument form does (that one needs a mounted volume).
            return Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())
                    : d(context, Manifest.permission.READ_EXTERNAL_STORAGE) && d(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
