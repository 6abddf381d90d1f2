package com.drateto.store;

import java.util.Arrays;

/** Field-id lists of the quote requests. */
public final class IdUtils {
    /** Sorted copy without duplicates; null stays null. */
    public static int[] normalize(int[] ids) {
        if (ids == null) {
            return null;
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        int n = 0;
        for (int i = 0; i < sorted.length; i++) {
            if (n == 0 || sorted[n - 1] != sorted[i]) {
                sorted[n++] = sorted[i];
            }
        }
        return Arrays.copyOf(sorted, n);
    }

    /** "1,2,3" of both lists, or null when both are empty. */
    public static String join(int[] ids, int[] extraIds) {
        StringBuilder sb = new StringBuilder();
        for (int[] list : new int[][]{ids, extraIds}) {
            if (list == null) {
                continue;
            }
            for (int id : list) {
                sb.append(sb.length() > 0 ? "," : "").append(id);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
