/* Stands for kotlin's empty list under the name R8 gave it. */
package L0;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class l_2 {
    public static final List a = CollectionsKt.emptyList();
}
