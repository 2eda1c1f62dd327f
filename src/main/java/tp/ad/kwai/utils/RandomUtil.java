/*
 * Picks random numbers and random list or array elements, seeding a new Random from
 * System.nanoTime on each call.
 */
package tp.ad.kwai.utils;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.CollectionUtils;

import java.util.List;
import java.util.Random;

import tp.ad.kwai.model.ProguardKeep;

public class RandomUtil implements ProguardKeep {

    public static <T> T GetRandomItem(List<T> list) {
        // Null or empty input gives null; otherwise GetRange(0, size) can reach every index, so
        // size 3 gives 0, 1 or 2.
        return CollectionUtils.isEmpty(list) ? null : list.get(GetRange(0, list.size()));
    }

    public static <T> T GetRandomItem(T[] arr) {
        return ArrayUtils.isEmpty(arr) ? null : arr[GetRange(0, arr.length)];
    }

    public static float GetRange(float start, float end) {
        // nextFloat is in [0, 1), so start 2, end 5 and a draw of 0.5 give 3.5.
        return new Random(System.nanoTime()).nextFloat() * (end - start) + start;
    }

    /**
     * Gives start..end-1, as nextInt(end - start) gives 0..end-start-1. end must be greater than
     * start or nextInt throws.
     */
    public static int GetRange(int start, int end) {
        return new Random(System.nanoTime()).nextInt(end - start) + start;
    }

}
