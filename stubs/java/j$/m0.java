// Stand-in for the desugared JDK runtime (j$): passes a java IntStream through unchanged.
package j$;

import java.util.stream.IntStream;

@SuppressWarnings("rawtypes")
public final class m0 {
    public static IntStream c(IntStream value) { return value; }
}
