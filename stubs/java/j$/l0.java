// Stand-in for the desugared JDK runtime (j$): passes a java DoubleStream through unchanged.
package j$;

import java.util.stream.DoubleStream;

@SuppressWarnings("rawtypes")
public final class l0 {
    public static DoubleStream c(DoubleStream value) { return value; }
}
