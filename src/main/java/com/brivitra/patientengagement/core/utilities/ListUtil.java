/*
 * Generic list helpers that walk the list in order and call the given callback for each item. They
 * return a new list, the first match, a flag, or a list without duplicates, and never change the
 * input list themselves.
 */
package com.brivitra.patientengagement.core.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Functional helpers for lists. A null list is treated as empty.
 */
public final class ListUtil {

    private ListUtil() {
    }

    public interface IConditionalPredicate<T> {
        boolean apply(T item);
    }

    public interface IMapping<T, R> {
        R map(T item);
    }

    public interface IDuplicateDetector<T> {
        boolean isDuplicate(T newItem, T listItem);
    }

    /**
     * The predicate must be non-null whenever the list has items; matching items keep their order.
     */
    public static <T> List<T> filter(List<T> list, IConditionalPredicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.apply(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T, R> List<R> map(List<T> list, IMapping<T, R> mapping) {
        List<R> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                result.add(mapping.map(item));
            }
        }
        return result;
    }

    /**
     * A null result can mean no match or a matching null item.
     */
    public static <T> T firstWhere(List<T> list, IConditionalPredicate<T> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.apply(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Stops at the first match; an empty or null list gives false.
     */
    public static <T> boolean containsWhere(List<T> list, IConditionalPredicate<T> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.apply(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return a new list keeping the first of each group of items the detector calls duplicates.
     */
    public static <T> List<T> removeDuplicates(List<T> list, IDuplicateDetector<T> detector) {
        // Each item is compared with every kept item as isDuplicate(item, kept), so time grows
        // with the square of the size; with equality as the detector, [1, 2, 1, 3] gives [1, 2,
        // 3].
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                boolean duplicate = false;
                for (T kept : result) {
                    if (detector.isDuplicate(item, kept)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
