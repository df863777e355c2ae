// Stand-in for the desugared JDK runtime (j$): passes a java Collector through unchanged.
package j$;

import java.util.stream.Collector;

@SuppressWarnings("rawtypes")
public final class k0 {
    public static Collector e(Collector value) { return value; }
}
