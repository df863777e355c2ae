package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import j$.o0;

public class StreamAdapterTest {
    private static final List<String> ITEMS = Arrays.asList("rain", "sun", "flowers", "sun", "village", "archive");

    @SuppressWarnings("unchecked")
    private static Stream<String> wrapped() {
        return o0.c(new j$.util.stream.Stream(ITEMS.stream()));
    }

    @Test
    public void theAdapterGivesWhatJavaStreamsGive() {
        assertEquals(ITEMS.stream().filter(s -> s.length() > 3).map(String::toUpperCase).sorted().distinct()
                        .collect(Collectors.toList()),
                wrapped().filter(s -> s.length() > 3).map(String::toUpperCase).sorted().distinct()
                        .collect(Collectors.toList()));
        assertEquals(ITEMS.stream().distinct().count(), wrapped().distinct().count());
        assertEquals(ITEMS.stream().reduce((a, b) -> a + b), wrapped().reduce((a, b) -> a + b));
        assertEquals(ITEMS.stream().map(String::length).reduce(0, Integer::sum),
                wrapped().map(String::length).reduce(0, Integer::sum));
        assertEquals(ITEMS.stream().sorted((a, b) -> b.compareTo(a)).collect(Collectors.joining(",")),
                wrapped().sorted((a, b) -> b.compareTo(a)).collect(Collectors.joining(",")));
        assertNull(o0.c(null));
    }
}
