// Stand-in for the desugared JDK runtime (j$): passes a java BiFunction through unchanged.
package j$;

import java.util.function.BiFunction;

@SuppressWarnings("rawtypes")
public final class p {
    public static BiFunction b(BiFunction value) { return value; }
}
