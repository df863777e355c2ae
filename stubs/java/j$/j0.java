// Stand-in for the desugared JDK runtime (j$): turns a j$ stream into a java.util.stream BaseStream
// by wrapping it in o0.
package j$;

import java.util.stream.BaseStream;

public final class j0 {
    public static BaseStream c(j$.util.stream.Stream stream) { return o0.c(stream); }
}
