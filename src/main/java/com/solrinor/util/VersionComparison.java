/*
 * Compares dotted version strings segment by segment, parsing each segment as an integer. Because
 * the segments are compared as numbers, `1.10` ranks above `1.9`, which a plain string comparison
 * would get wrong. `compare` walks both strings in step using `getValue`, which returns a
 * segment's value and where it stopped. `checkVersion` is true only when `compare` returns 1, so
 * an invalid input, including one that throws, gives false.
 */
package com.solrinor.util;

import com.solrinor.log.LogUtil;

/**
 * 比较两个String类型的版本号
 */
public class VersionComparison {

    private static String TAG = VersionComparison.class.getSimpleName();



    /**
     * Demo run: `1.9` vs `1.10` compares 1 = 1, then 9 < 10, so `compare` returns -1 and this
     * prints false.
     */
    public static void main(String[] args) {
        String oldVersion = "1.9";
        String newVersion = "1.10";

        System.out.println(checkVersion(oldVersion, newVersion));
    }

    public static boolean checkVersion(String oldVersion , String lastVersion) {
        boolean isCheckSucc = true;
        try {
            LogUtil.debug(TAG,"last版本=="+lastVersion);

            // `compare` returns only the literals -1, 0 or 1, so testing `== 1` means the first
            // argument is strictly greater.
            int compareCode = VersionComparison.compare(oldVersion, lastVersion);
            if (compareCode == 1) {
                isCheckSucc = true;
            } else {
                isCheckSucc = false;
            }
        } catch (Exception e) {
            // Null, empty or non-numeric input lands here and counts as false.
            e.printStackTrace();
            isCheckSucc = false;
        }

        return isCheckSucc;

    }


    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0 *
     */
    public static int compare(String oldV, String newV) {
        // Null or empty input is rejected up front.
        if (oldV == null || oldV.length() == 0 || newV == null || newV.length() == 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        int index1 = 0;
        int index2 = 0;
        while (index1 < oldV.length() && index2 < newV.length()) {
            int[] num1 = getValue(oldV, index1);
            int[] num2 = getValue(newV, index2);

            if (num1[0] < num2[0]) {
                return -1;
            } else if (num1[0] > num2[0]) {
                return 1;
            } else {
                // Skips past the dot: the stopping index is the dot's position, or the string
                // length on the last segment.
                index1 = num1[1] + 1;
                index2 = num2[1] + 1;
            }
        }
        if (index1 == oldV.length() && index2 == newV.length()) {
            return 0;
        }

        // With equal shared segments, the string that still has segments left ranks higher:
        // `1.2.1` vs `1.2` returns 1.
        if (index1 < oldV.length()) {
            return 1;
        } else {
            return -1;
        }

    }

    /**
     * Reads digits from `index` up to the next `.` or the end of the string, and returns {value,
     * stop index}; `1.10` read from index 2 gives {10, 4}. An empty segment, as in `1..2`, or a
     * non-digit makes `parseInt` throw `NumberFormatException`.
     */
    public static int[] getValue(String version, int index) {
        int[] value_index = new int[2];
        StringBuilder sb = new StringBuilder();
        while (index < version.length() && version.charAt(index) != '.') {
            sb.append(version.charAt(index));
            index++;
        }
        value_index[0] = Integer.parseInt(sb.toString());
        value_index[1] = index;

        return value_index;
    }

}
