// Stand-in for the desugared JDK runtime (j$): passes a java BiConsumer through unchanged.
package j$;

import java.util.function.BiConsumer;

@SuppressWarnings("rawtypes")
public final class n {
    public static BiConsumer b(BiConsumer value) { return value; }
}
