// Stand-in for the desugared JDK runtime (j$): passes a java Predicate through unchanged.
package j$;

import java.util.function.Predicate;

@SuppressWarnings("rawtypes")
public final class d0 {
    public static Predicate c(Predicate value) { return value; }
}
