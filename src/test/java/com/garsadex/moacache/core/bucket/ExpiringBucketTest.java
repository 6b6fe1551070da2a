/*
 * Exercises ExpiringBucket through its query, save and eviction calls, with each test starting
 * from a bucket filled by loadAll. Each CacheResult has its valid flag and its value list checked
 * separately. The checks show that a missing key clears valid while the values found so far are
 * kept. They also show that saveAll changes only keys the bucket already holds, and that
 * evictExpired drops entries by read count and by age.
 */
package com.garsadex.moacache.core.bucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.SimpleArrayMap;

import com.garsadex.moacache.model.CacheResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpiringBucketTest {

    /**
     * Takes alternating keys and values, so bucketOf("a", "1", "b", "2") holds a->1 and b->2. An
     * odd count of arguments throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static ExpiringBucket<String, String> bucketOf(String... keyValues) {
        SimpleArrayMap<String, String> map = new SimpleArrayMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        ExpiringBucket<String, String> bucket = new ExpiringBucket<>();
        bucket.loadAll(map);
        return bucket;
    }

    @Test
    public void missingKeyInvalidatesTheResultButNullKeysKeepTheirPlace() {
        ExpiringBucket<String, String> bucket = bucketOf("a", "1", "b", "2");

        // A null key is no miss: its slot holds null and the result stays valid.
        CacheResult<List<String>> hit = bucket.queryValues(Arrays.asList("a", null, "b"));
        assertTrue(hit.valid);
        assertEquals(Arrays.asList("1", null, "2"), hit.value);

        // The missing "zz" makes the result invalid, and the list keeps only "1", the value found
        // before it.
        CacheResult<List<String>> miss = bucket.queryValues(Arrays.asList("a", "zz"));
        assertFalse(miss.valid);
        assertEquals(Arrays.asList("1"), miss.value);

        // A null key list gives an invalid result with no list at all.
        assertFalse(bucket.queryValues(null).valid);
        assertNull(bucket.queryValues(null).value);
    }

    @Test
    public void saveAllOnlyRefreshesKeysAlreadyHeld() {
        ExpiringBucket<String, String> bucket = bucketOf("a", "1");
        SimpleArrayMap<String, String> update = new SimpleArrayMap<>();
        update.put("a", "9");
        update.put("new", "x");
        // "a" is held, so it becomes "9"; "new" is not held, so it stays absent.
        bucket.saveAll(update);

        assertEquals(Arrays.asList("9"), bucket.queryValues(Arrays.asList("a")).value);
        assertFalse(bucket.queryValues(Arrays.asList("new")).valid);
    }

    @Test
    public void evictionDropsStaleAndRarelyReadEntries() throws InterruptedException {
        ExpiringBucket<String, String> bucket = bucketOf("read", "1", "unread", "2");
        // This read is what sets "read" apart from "unread" in the first eviction.
        bucket.queryValues(Arrays.asList("read"));

        // both are fresh: only the entry read fewer than two times goes
        assertEquals(1, bucket.evictExpired(60_000));
        assertFalse(bucket.queryValues(Arrays.asList("unread")).valid);

        // The pause makes the remaining entry strictly older than the zero limit used next.
        Thread.sleep(5);
        // with a zero timeout every entry is older than the limit
        assertEquals(0, bucket.evictExpired(0));
        assertFalse(bucket.queryValues(Arrays.asList("read")).valid);
    }
}
