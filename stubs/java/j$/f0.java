// Stand-in for the desugared JDK runtime (j$): passes a java Supplier through unchanged.
package j$;

import java.util.function.Supplier;

@SuppressWarnings("rawtypes")
public final class f0 {
    public static Supplier a(Supplier value) { return value; }
}
