// Stand-in for the desugared JDK runtime (j$): the j$ stream, a holder of a java.util.stream.Stream
// whose one-letter methods forward to it; stream results are held again.
package j$.util.stream;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Optional;
import java.util.Spliterator;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.stream.Collector;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

/**
 * Wraps a java.util.stream.Stream and forwards each method to it, wrapping stream-valued results
 * in a new holder, while primitive streams, Optionals, iterators and spliterators come back as
 * plain java.util types. In this stub the j$ stream is a final class that holds a standard stream,
 * unlike the desugared library, where it is an interface.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class Stream {
    private final java.util.stream.Stream s;

    public Stream(java.util.stream.Stream s) { this.s = s; }

    public boolean a(Predicate p) { return s.anyMatch(p); }
    public boolean X(Predicate p) { return s.allMatch(p); }
    public boolean f0(Predicate p) { return s.noneMatch(p); }
    public Stream R(Predicate p) { return new Stream(s.filter(p)); }
    public Stream p(Function f) { return new Stream(s.map(f)); }
    public Stream r(Function f) { return new Stream(s.flatMap(f)); }
    public IntStream h(Function f) { return s.flatMapToInt(f); }
    public LongStream Y(Function f) { return s.flatMapToLong(f); }
    public DoubleStream C(Function f) { return s.flatMapToDouble(f); }
    public IntStream o(ToIntFunction f) { return s.mapToInt(f); }
    public LongStream h0(ToLongFunction f) { return s.mapToLong(f); }
    public DoubleStream k0(ToDoubleFunction f) { return s.mapToDouble(f); }
    public Stream U(Consumer c) { return new Stream(s.peek(c)); }
    public void forEach(Consumer c) { s.forEach(c); }
    public void j(Consumer c) { s.forEachOrdered(c); }
    public Object m(Supplier supplier, BiConsumer accumulator, BiConsumer combiner) { return s.collect(supplier, accumulator, combiner); }
    public Object W(Collector c) { return s.collect(c); }
    public Optional u(BinaryOperator op) { return s.reduce(op); }
    public Object o0(Object identity, BinaryOperator op) { return s.reduce(identity, op); }
    public Object A(Object identity, BiFunction f, BinaryOperator combiner) { return s.reduce(identity, f, combiner); }
    public Object[] toArray() { return s.toArray(); }
    public Object[] toArray(IntFunction generator) { return s.toArray(generator); }
    public Stream distinct() { return new Stream(s.distinct()); }
    public Stream sorted() { return new Stream(s.sorted()); }
    public Stream sorted(Comparator c) { return new Stream(s.sorted(c)); }
    public Stream skip(long n) { return new Stream(s.skip(n)); }
    public Stream limit(long n) { return new Stream(s.limit(n)); }
    public Optional findFirst() { return s.findFirst(); }
    public Optional findAny() { return s.findAny(); }
    public Optional max(Comparator c) { return s.max(c); }
    public Optional min(Comparator c) { return s.min(c); }
    public long count() { return s.count(); }
    public Iterator iterator() { return s.iterator(); }
    public Spliterator spliterator() { return s.spliterator(); }
    public boolean isParallel() { return s.isParallel(); }
    public Stream sequential() { return new Stream((java.util.stream.Stream) s.sequential()); }
    public Stream parallel() { return new Stream((java.util.stream.Stream) s.parallel()); }
    public Stream unordered() { return new Stream((java.util.stream.Stream) s.unordered()); }
    public Stream onClose(Runnable r) { return new Stream((java.util.stream.Stream) s.onClose(r)); }
    public void close() { s.close(); }
}
