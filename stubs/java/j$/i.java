// Stand-in for the desugared JDK runtime (j$): passes a java Spliterator through unchanged.
package j$;

import java.util.Spliterator;

@SuppressWarnings("rawtypes")
public final class i {
    public static Spliterator a(Spliterator value) { return value; }
}
