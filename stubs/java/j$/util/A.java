// Stand-in for the desugared JDK runtime (j$): passes a java.util.Optional through unchanged.
package j$.util;

import java.util.Optional;

@SuppressWarnings("rawtypes")
public final class A {
    public static Optional a(Optional value) { return value; }
}
