// Stand-in for the desugared JDK runtime (j$): passes a java BinaryOperator through unchanged.
package j$;

import java.util.function.BinaryOperator;

@SuppressWarnings("rawtypes")
public final class q {
    public static BinaryOperator b(BinaryOperator value) { return value; }
}
