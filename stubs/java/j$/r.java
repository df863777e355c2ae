// Stand-in for the desugared JDK runtime (j$): passes a java Consumer through unchanged.
package j$;

import java.util.function.Consumer;

@SuppressWarnings("rawtypes")
public final class r {
    public static Consumer a(Consumer value) { return value; }
}
