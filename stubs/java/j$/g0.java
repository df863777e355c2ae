// Stand-in for the desugared JDK runtime (j$): passes a java ToDoubleFunction through unchanged.
package j$;

import java.util.function.ToDoubleFunction;

@SuppressWarnings("rawtypes")
public final class g0 {
    public static ToDoubleFunction b(ToDoubleFunction value) { return value; }
}
