// Stand-in for the desugared JDK runtime (j$): passes a java IntFunction through unchanged.
package j$;

import java.util.function.IntFunction;

@SuppressWarnings("rawtypes")
public final class I {
    public static IntFunction b(IntFunction value) { return value; }
}
