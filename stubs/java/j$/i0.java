// Stand-in for the desugared JDK runtime (j$): passes a java ToLongFunction through unchanged.
package j$;

import java.util.function.ToLongFunction;

@SuppressWarnings("rawtypes")
public final class i0 {
    public static ToLongFunction b(ToLongFunction value) { return value; }
}
