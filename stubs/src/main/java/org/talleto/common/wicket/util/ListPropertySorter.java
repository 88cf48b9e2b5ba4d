/* Stand-in for the host: sorts a list in place by the property named in a sort parameter. */
package org.talleto.common.wicket.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.wicket.extensions.markup.html.repeater.util.SortParam;
import org.apache.wicket.util.lang.PropertyResolver;

public abstract class ListPropertySorter {

    private ListPropertySorter() {
    }

    /**
     * Sorts by the sort property of each element; elements without that property are compared
     * themselves. A null sort parameter leaves the list unchanged.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sort(List list, SortParam sortParam) {
        if (list == null || sortParam == null) {
            return;
        }
        final String property = sortParam.getProperty();
        final boolean ascending = sortParam.isAscending();
        Collections.sort(list, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                int result = compareValues(valueOf(o1, property), valueOf(o2, property));
                return ascending ? result : -result;
            }
        });
    }

    private static Object valueOf(Object object, String property) {
        if (object == null || property == null) {
            return object;
        }
        try {
            return PropertyResolver.getValue(property, object);
        } catch (RuntimeException e) {
            return object;
        }
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object v1, Object v2) {
        if (v1 == v2) {
            return 0;
        }
        if (v1 == null) {
            return -1;
        }
        if (v2 == null) {
            return 1;
        }
        if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
            return ((Comparable<Object>) v1).compareTo(v2);
        }
        return v1.toString().compareTo(v2.toString());
    }
}
