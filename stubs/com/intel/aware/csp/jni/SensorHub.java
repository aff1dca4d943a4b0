// Stand-in for the sensor hub device behind the aware native libraries (libawarenative,
// libawarenativehelperjni, libawareserviceclientjni): its pipes, its context streams and the events
// it writes into them. The events are records the run supplies in the file named by the system
// property "aware.hub.records", one per line: "<context> <json>", e.g. DVPOS {"pos":2}.
// <context> is the hub context name a v2 looper opens (PHYAC, LPE_P, DVPOS, GSFLK, ...) or the
// sensor id a legacy looper opens (14, 7, 31, 16, ...). Blank lines and lines starting with # are
// skipped; lines appended while the app runs are read as they come. Each record goes, in file order,
// to the earliest started stream of its context and waits until one is started. No record, no event.
// The contexts the hub has are named by the system property "aware.hub.contexts" (comma-separated
// context names or sensor ids, e.g. PHYAC,DVPOS,14); unset, it has every context.
package com.intel.aware.csp.jni;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SensorHub {
    public static final String RECORDS_PROPERTY = "aware.hub.records";
    public static final String CONTEXTS_PROPERTY = "aware.hub.contexts";
    private static final String TAG = "SensorHub";
    /** The hub's pipe descriptors start here, above any descriptor the host hands out. */
    private static final int FD_BASE = 1 << 24;
    private static final long POLL_WAIT_MS = 20;

    private static final Object lock = new Object();
    /** Pipes by read descriptor; the write descriptor is the read descriptor + 1. */
    private static final Map<Integer, Stream> pipes = new HashMap<Integer, Stream>();
    /** Started streams in start order. */
    private static final List<Stream> started = new ArrayList<Stream>();
    /** Records read but not yet given to a stream: {context, json}. */
    private static final ArrayDeque<String[]> pending = new ArrayDeque<String[]>();
    private static int nextFd = FD_BASE;
    private static String recordsFile;
    private static long recordsOffset;
    private static String modelPath;

    private static final class Stream {
        String context;
        final ArrayDeque<String> events = new ArrayDeque<String>();
    }

    private SensorHub() {
    }

    static void setModelPath(String path) {
        modelPath = path;
    }

    /** Whether the hub has the context (name or sensor id), as "aware.hub.contexts" lists. */
    static boolean hasContext(String context) {
        String contexts = System.getProperty(CONTEXTS_PROPERTY);
        return contexts == null || Arrays.asList(contexts.split(",")).contains(context);
    }

    /** The engine's model dir given to AwareNative2.init, or null. */
    public static String getModelPath() {
        return modelPath;
    }

    static int[] pipe() {
        synchronized (lock) {
            int readFd = nextFd;
            nextFd += 2;
            pipes.put(readFd, new Stream());
            return new int[]{readFd, readFd + 1};
        }
    }

    static void close(int[] fds) {
        if (fds == null) {
            return;
        }
        synchronized (lock) {
            stop(fds[0] + 1);
            pipes.remove(fds[0]);
        }
    }

    /** Starts writing the context's events into the pipe of writeFd; -1 for an unknown pipe. */
    static int start(int writeFd, String context, String properties, int rate) {
        synchronized (lock) {
            Stream stream = pipes.get(writeFd - 1);
            if (stream == null || context == null) {
                return -1;
            }
            stop(writeFd);
            stream.context = context;
            started.add(stream);
            Log.i(TAG, "start " + context + " rate " + rate + " properties " + properties);
            dispatch();
            lock.notifyAll();
            return 0;
        }
    }

    /** Stops the stream; events it did not hand out go back to the head of the queue. */
    static void stop(int writeFd) {
        synchronized (lock) {
            Stream stream = pipes.get(writeFd - 1);
            if (stream == null || !started.remove(stream)) {
                return;
            }
            while (!stream.events.isEmpty()) {
                pending.addFirst(new String[]{stream.context, stream.events.removeLast()});
            }
            Log.i(TAG, "stop " + stream.context);
            stream.context = null;
        }
    }

    /** Reads the next event from the pipe of readFd, or null if there is none. */
    static String take(int readFd) {
        synchronized (lock) {
            Stream stream = pipes.get(readFd);
            return stream == null ? null : stream.events.poll();
        }
    }

    /** The next event as a JSON object text, or null if there is none or it is not an object. */
    public static String takeJson(int readFd) {
        String event = take(readFd);
        try {
            if (event != null && JsonParser.parseString(event).isJsonObject()) {
                return event;
            }
        } catch (Exception e) {
            Log.e(TAG, "record is not JSON: " + event);
        }
        return null;
    }

    /**
     * Reads the next event into out: numbers as Integer, number arrays as int[], the rest as
     * String. Returns the number of values, or -1 if there is no event or it is not a JSON object.
     */
    public static int takeInto(int readFd, Map out) {
        String event = takeJson(readFd);
        if (event == null) {
            return -1;
        }
        JsonObject object = JsonParser.parseString(event).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonArray()) {
                JsonArray array = value.getAsJsonArray();
                int[] ints = new int[array.size()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = array.get(i).getAsInt();
                }
                out.put(entry.getKey(), ints);
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                out.put(entry.getKey(), value.getAsInt());
            } else {
                out.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return object.size();
    }

    /**
     * Blocks until at least one of fds is readable and returns those. Slots left at 0 are unused.
     * Returns null if the waiting thread is interrupted.
     */
    static int[] poll(int[] fds) {
        synchronized (lock) {
            while (true) {
                readRecords();
                int[] ready = new int[fds == null ? 0 : fds.length];
                int count = 0;
                for (int i = 0; i < ready.length; i++) {
                    if (isReadable(fds[i])) {
                        ready[count++] = fds[i];
                    }
                }
                if (count > 0) {
                    return Arrays.copyOf(ready, count);
                }
                try {
                    lock.wait(POLL_WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    private static boolean isReadable(int fd) {
        if (fd <= 0) {
            return false;
        }
        if (fd >= FD_BASE) {
            Stream stream = pipes.get(fd);
            return stream != null && !stream.events.isEmpty();
        }
        // A descriptor of the host (the poller's wake-up pipe): readable while the file behind it
        // holds bytes past its read position (Linux /proc).
        try {
            Path file = Paths.get("/proc/self/fd/" + fd);
            if (!Files.isRegularFile(file)) {
                return false;
            }
            for (String line : Files.readAllLines(Paths.get("/proc/self/fdinfo/" + fd))) {
                if (line.startsWith("pos:")) {
                    return Files.size(file) > Long.parseLong(line.substring(4).trim());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot poll fd " + fd + ": " + e);
        }
        return false;
    }

    /** Reads the lines added to the records file since the last call and hands them out. */
    private static void readRecords() {
        String name = System.getProperty(RECORDS_PROPERTY);
        if (name == null) {
            return;
        }
        if (!name.equals(recordsFile)) {
            recordsFile = name;
            recordsOffset = 0;
            pending.clear();
        }
        File file = new File(name);
        if (file.length() > recordsOffset) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] bytes = new byte[(int) (in.length() - recordsOffset)];
                in.seek(recordsOffset);
                in.readFully(bytes);
                String text = new String(bytes, StandardCharsets.UTF_8);
                int end = text.lastIndexOf('\n');
                if (end >= 0) {
                    recordsOffset += text.substring(0, end + 1).getBytes(StandardCharsets.UTF_8).length;
                    for (String line : text.substring(0, end).split("\n")) {
                        line = line.trim();
                        String[] record = line.split("\\s+", 2);
                        if (line.isEmpty() || line.startsWith("#")) {
                            continue;
                        }
                        if (record.length < 2) {
                            Log.w(TAG, "record without data: " + line);
                            continue;
                        }
                        pending.add(record);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + name + ": " + e);
            }
        }
        dispatch();
    }

    private static void dispatch() {
        for (Iterator<String[]> it = pending.iterator(); it.hasNext(); ) {
            String[] record = it.next();
            for (Stream stream : started) {
                if (record[0].equals(stream.context)) {
                    stream.events.add(record[1]);
                    it.remove();
                    break;
                }
            }
        }
    }
}
