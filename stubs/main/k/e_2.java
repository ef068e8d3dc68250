// Stand-in for the HTTP library's global cache settings (minified name k.e_2):
// a small file cache of response bodies used when the network fails.
package k;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import k.f.b.b;

public class e_2 {

    private static final Object LOCK = new Object();
    private static final Set<String> excludedKeys = ConcurrentHashMap.newKeySet();
    private static volatile File cacheDir;
    private static volatile long maxSize;
    private static volatile b mode = b.ONLY_NETWORK;

    /** Sets up the response cache in {@code dir}, kept under {@code maxSize} bytes. */
    public static void h(File dir, long maxSize, b mode) {
        if (dir != null) {
            dir.mkdirs();
        }
        synchronized (LOCK) {
            e_2.cacheDir = dir;
            e_2.maxSize = maxSize;
            e_2.mode = mode == null ? b.ONLY_NETWORK : mode;
        }
    }

    /** Field names left out of the cache key (e.g. timestamps). */
    public static void j(String... keys) {
        if (keys == null) return;
        for (String k : keys) {
            if (k != null) excludedKeys.add(k);
        }
    }

    /**
     * Runs {@code network}; on success stores the body (when caching is on), on IOException
     * serves the stored body for the same method+url+fields, or rethrows when none is stored.
     */
    public static byte[] fetch(String method, String url, Map<String, String> fields,
                               Callable<byte[]> network) throws Exception {
        File dir = cacheDir;
        boolean caching = mode == b.REQUEST_NETWORK_FAILED_READ_CACHE && dir != null;
        if (!caching) {
            return network.call();
        }
        File file = new File(dir, cacheKey(method, url, fields));
        byte[] body;
        try {
            body = network.call();
        } catch (IOException networkFailure) {
            synchronized (LOCK) {
                if (file.isFile()) {
                    try {
                        return Files.readAllBytes(file.toPath());
                    } catch (IOException readFailure) {
                        networkFailure.addSuppressed(readFailure);
                    }
                }
            }
            throw networkFailure;
        }
        store(dir, file, body);
        return body;
    }

    private static void store(File dir, File file, byte[] body) {
        synchronized (LOCK) {
            if (body.length > maxSize) {
                file.delete();
                return;
            }
            try {
                dir.mkdirs();
                File tmp = new File(dir, file.getName() + ".tmp");
                Files.write(tmp.toPath(), body);
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return;
            }
            trim(dir);
        }
    }

    /** Deletes the oldest files until the directory holds at most maxSize bytes. */
    private static void trim(File dir) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        if (total <= maxSize) return;
        List<File> byAge = new ArrayList<>(Arrays.asList(files));
        byAge.sort(Comparator.comparingLong(File::lastModified));
        for (File f : byAge) {
            if (total <= maxSize) break;
            long len = f.length();
            if (f.delete()) total -= len;
        }
    }

    private static String cacheKey(String method, String url, Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(url).append('\n');
        if (fields != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
                if (excludedKeys.contains(e.getKey())) continue;
                sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte x : digest) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
