package com.intel.context.provider;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.intel.context.error.ContextError;
import com.intel.context.item.Item;
import com.intel.context.sensing.ContextTypeListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Shadows;

/**
 * Test support: a context type listener keeping what it receives, with a wait that runs the main
 * looper (and, if asked, moves the clock on) until the items have come.
 */
public final class SensingProbe implements ContextTypeListener {

    public final List<Item> items = new CopyOnWriteArrayList<Item>();
    public final List<ContextError> errors = new CopyOnWriteArrayList<ContextError>();

    @Override
    public void onReceive(Item item) {
        items.add(item);
    }

    @Override
    public void onError(ContextError error) {
        errors.add(error);
    }

    /** Runs the main looper until count items have come, or fails after 10 s. */
    public Item await(int count) throws InterruptedException {
        return await(count, Duration.ZERO);
    }

    /** Like await(count), moving the clock on by step at each turn. */
    public Item await(int count, Duration step) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (items.size() < count && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(5);
        }
        if (items.size() < count) {
            fail("received " + items.size() + " items, expected " + count + "; errors " + errors);
        }
        return items.get(count - 1);
    }
}
