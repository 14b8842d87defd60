// Small replacement for XXPermissions' OnPermissionCallback (not served by any registry), written from its callers.
package d.c.a;

import java.util.List;

public interface c_2 {

    void a(List<String> granted, boolean all);

    default void b(List<String> denied, boolean never) {}
}
