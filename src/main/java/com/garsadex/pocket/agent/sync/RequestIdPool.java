/*
 * Process-wide map from request ids to op codes. Callers allocate an id and register it with put;
 * on response they look up the op code with get and drop it with remove.
 */
package com.garsadex.pocket.agent.sync;

import android.util.SparseIntArray;

import java.util.Random;

public class RequestIdPool {

    private static RequestIdPool instance;

    private final SparseIntArray ids = new SparseIntArray();

    private Random random = new Random();

    public static RequestIdPool getInstance() {
        if (null == instance) {
            instance = new RequestIdPool();
        }
        return instance;
    }

    public int allocateId(int opCode) {
        return randomUnusedId();
    }

    public void put(int reqId, int opCode) {
        ids.put(reqId, opCode);
    }

    public int get(int reqId) {
        return ids.get(reqId);
    }

    public void remove(int reqId) {
        synchronized (ids) {
            ids.delete(reqId);
        }
    }

    private int randomUnusedId() {
        int rand = random.nextInt(Integer.MAX_VALUE);
        // SparseIntArray.get yields 0 for absent keys, so only ids registered with a non-zero op
        // code count as taken; a taken id forces another random draw.
        return (ids.get(rand) != 0x00) ? randomUnusedId() : rand;
    }
}
