/*
 * Presents the j$.util.stream.Stream held in field a as a java.util.stream.Stream, and every
 * method calls into a. Functional arguments are first handed to a static method of another class.
 * Stream, spliterator and Optional results also pass through one before they are returned. Counts,
 * booleans, arrays and the iterator come back unchanged. Methods that yield a further Stream wrap
 * it again through c, so chained calls stay on the standard interface. The class keeps no state
 * beyond a, so closing or switching to parallel acts on a itself.
 */
package j$;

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
import java.util.stream.BaseStream;
import java.util.stream.Collector;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public final class o0 implements Stream {
    /**
     * The wrapped stream is final and set only by the private constructor, so a view never changes
     * which stream it reads.
     */
    final j$.util.stream.Stream a;

    /**
     * The constructor is private, so instances are made only through c below.
     */
    private o0(final j$.util.stream.Stream a) {
        this.a = a;
    }

    @Override
    public boolean anyMatch(final Predicate predicate) {
        // The predicate goes through d0.c here and also in allMatch, noneMatch and filter, so all
        // four hand a the same form of argument.
        return this.a.a(d0.c(predicate));
    }

    @Override
    public Stream map(final Function function) {
        return c(this.a.p(D.c(function)));
    }

    @Override
    public Object collect(final Supplier supplier, final BiConsumer accumulator, final BiConsumer combiner) {
        // The supplier goes through f0.a, while both BiConsumers go through n.b. The value from
        // a.m is returned as it is.
        return this.a.m(f0.a(supplier), n.b(accumulator), n.b(combiner));
    }

    @Override
    public Stream distinct() {
        return c(this.a.distinct());
    }

    @Override
    public Stream skip(final long count) {
        return c(this.a.skip(count));
    }

    @Override
    public BaseStream onClose(final Runnable closeHandler) {
        // onClose, sequential, parallel and unordered return through j0.c, typed as BaseStream.
        // map, filter and the other Stream-returning methods use c instead.
        return j0.c(this.a.onClose(closeHandler));
    }

    @Override
    public void close() {
        this.a.close();
    }

    @Override
    public Spliterator spliterator() {
        return i.a(this.a.spliterator());
    }

    @Override
    public boolean allMatch(final Predicate predicate) {
        return this.a.X(d0.c(predicate));
    }

    @Override
    public DoubleStream mapToDouble(final ToDoubleFunction mapper) {
        return l0.c(this.a.k0(g0.b(mapper)));
    }

    @Override
    public Iterator iterator() {
        // The iterator from a is returned without wrapping, unlike spliterator, which goes through
        // i.a.
        return this.a.iterator();
    }

    @Override
    public BaseStream sequential() {
        return j0.c(this.a.sequential());
    }

    @Override
    public IntStream mapToInt(final ToIntFunction mapper) {
        return m0.c(this.a.o(h0.b(mapper)));
    }

    @Override
    public BaseStream parallel() {
        return j0.c(this.a.parallel());
    }

    @Override
    public boolean noneMatch(final Predicate predicate) {
        return this.a.f0(d0.c(predicate));
    }

    @Override
    public Stream limit(final long maxSize) {
        return c(this.a.limit(maxSize));
    }

    @Override
    public Stream sorted(final Comparator comparator) {
        // The comparator reaches a unchanged here and in max and min. Functional arguments
        // elsewhere always pass through a static method first.
        return c(this.a.sorted(comparator));
    }

    @Override
    public BaseStream unordered() {
        return j0.c(this.a.unordered());
    }

    @Override
    public boolean isParallel() {
        return this.a.isParallel();
    }

    @Override
    public void forEach(final Consumer action) {
        this.a.forEach(r.a(action));
    }

    @Override
    public Object collect(final Collector collector) {
        return this.a.W(k0.e(collector));
    }

    @Override
    public Optional reduce(final BinaryOperator accumulator) {
        // The one-argument reduce, findFirst, findAny, max and min all pass their result to
        // j$.util.A.a before returning it as an Optional.
        return j$.util.A.a(this.a.u(q.b(accumulator)));
    }

    @Override
    public Object reduce(final Object identity, final BinaryOperator accumulator) {
        // The identity goes to a unchanged and only the accumulator passes through q.b. The
        // three-argument form also uses q.b for its combiner.
        return this.a.o0(identity, q.b(accumulator));
    }

    @Override
    public Object reduce(final Object identity, final BiFunction accumulator, final BinaryOperator combiner) {
        return this.a.A(identity, p.b(accumulator), q.b(combiner));
    }

    @Override
    public Object[] toArray(final IntFunction generator) {
        return this.a.toArray(I.b(generator));
    }

    @Override
    public Stream filter(final Predicate predicate) {
        return c(this.a.R(d0.c(predicate)));
    }

    @Override
    public LongStream mapToLong(final ToLongFunction mapper) {
        return n0.c(this.a.h0(i0.b(mapper)));
    }

    @Override
    public long count() {
        return this.a.count();
    }

    @Override
    public Stream peek(final Consumer action) {
        return c(this.a.U(r.a(action)));
    }

    @Override
    public Optional findFirst() {
        return j$.util.A.a(this.a.findFirst());
    }

    @Override
    public Stream sorted() {
        return c(this.a.sorted());
    }

    @Override
    public DoubleStream flatMapToDouble(final Function mapper) {
        return l0.c(this.a.C(D.c(mapper)));
    }

    /**
     * A null stream gives null rather than a wrapper around null, so a null returned by a passes
     * through map, filter and similar methods as null.
     */
    public static Stream c(final j$.util.stream.Stream stream) {
        if (stream == null) {
            return null;
        }
        return new o0(stream);
    }

    @Override
    public Object[] toArray() {
        return this.a.toArray();
    }

    @Override
    public Optional findAny() {
        return j$.util.A.a(this.a.findAny());
    }

    @Override
    public Stream flatMap(final Function mapper) {
        return c(this.a.r(D.c(mapper)));
    }

    @Override
    public IntStream flatMapToInt(final Function mapper) {
        return m0.c(this.a.h(D.c(mapper)));
    }

    @Override
    public void forEachOrdered(final Consumer action) {
        this.a.j(r.a(action));
    }

    @Override
    public LongStream flatMapToLong(final Function mapper) {
        return n0.c(this.a.Y(D.c(mapper)));
    }

    @Override
    public Optional max(final Comparator comparator) {
        return j$.util.A.a(this.a.max(comparator));
    }

    @Override
    public Optional min(final Comparator comparator) {
        return j$.util.A.a(this.a.min(comparator));
    }
}
