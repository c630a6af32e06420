package o.o;

import f.k.a.m1.r;

import o.q.a.p_2;

public interface f_2 {
    f_2 plus(f_2 context);

    <E extends a> E get(b<E> key);

    <R> R fold(R initial, p_2<? super R, ? super a, ? extends R> operation);

    f_2 minusKey(b<?> key);

    /**
     * An element is itself a context holding exactly one key, so these helpers answer from that
     * single key.
     */
    interface a extends f_2 {
        @Override
        <E extends f_2.a> E get(f_2.b<E> key);

        f_2.b<?> getKey();

        final class a_2 {
            public static <E extends f_2.a> E a(f_2.a element, f_2.b<E> key) {
                // A null key always ends in an exception, never a null result.
                if(key == null) {
                    o.q.b.f_2.a("key");
                    throw null;
                } else {
                    return !o.q.b.f_2.a(element.getKey(), key) ? null : (E) element;
                }
            }

            public static f_2 b(f_2.a element, f_2.b<?> key) {
                f_2 self = element;
                if(key == null) {
                    o.q.b.f_2.a("key");
                    throw null;
                } else {
                    // Removing the element's own key gives h.f. Any other key leaves the element
                    // as it is.
                    return o.q.b.f_2.a(element.getKey(), key) ? h.f : self;
                }
            }

            public static f_2 a(f_2.a element, f_2 context) {
                if(context == null) {
                    o.q.b.f_2.a("context");
                    throw null;
                } else {
                    return r.a(element, context);
                }
            }

            public static <R> R a(f_2.a element, R initial, p_2<? super R, ? super f_2.a, ? extends R> operation) {
                if(operation == null) {
                    o.q.b.f_2.a("operation");
                    throw null;
                } else {
                    // A single element folds in one step: the operation is applied once, to
                    // initial and the element.
                    return operation.a(initial, element);
                }
            }
        }
    }

    interface b<E extends a> {
    }
}
