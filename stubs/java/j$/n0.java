// Stand-in for the desugared JDK runtime (j$): passes a java LongStream through unchanged.
package j$;

import java.util.stream.LongStream;

@SuppressWarnings("rawtypes")
public final class n0 {
    public static LongStream c(LongStream value) { return value; }
}
