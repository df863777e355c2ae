// Stand-in for the desugared JDK runtime (j$): passes a java Function through unchanged.
package j$;

import java.util.function.Function;

@SuppressWarnings("rawtypes")
public final class D {
    public static Function c(Function value) { return value; }
}
