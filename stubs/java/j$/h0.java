// Stand-in for the desugared JDK runtime (j$): passes a java ToIntFunction through unchanged.
package j$;

import java.util.function.ToIntFunction;

@SuppressWarnings("rawtypes")
public final class h0 {
    public static ToIntFunction b(ToIntFunction value) { return value; }
}
