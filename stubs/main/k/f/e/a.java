// Stand-in for the HTTP library's persistent cookie jar (minified name k.f.e.a):
// cookies held in memory and saved to a file, one tab-separated cookie per line.
package k.f.e;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class a implements CookieJar {

    private final File file;
    private final List<Cookie> cookies = new ArrayList<>();

    public a(File file) {
        this.file = file;
        load();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        long now = System.currentTimeMillis();
        for (Cookie c : received) {
            cookies.removeIf(old -> sameIdentity(old, c));
            if (c.expiresAt() > now) {
                cookies.add(c);
            }
        }
        dropExpired(now);
        save();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        if (dropExpired(System.currentTimeMillis())) {
            save();
        }
        List<Cookie> result = new ArrayList<>();
        for (Cookie c : cookies) {
            if (c.matches(url)) result.add(c);
        }
        return result;
    }

    private static boolean sameIdentity(Cookie x, Cookie y) {
        return x.name().equals(y.name()) && x.domain().equals(y.domain())
                && x.path().equals(y.path()) && x.hostOnly() == y.hostOnly();
    }

    private boolean dropExpired(long now) {
        boolean changed = false;
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            if (it.next().expiresAt() <= now) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    // Line format: name \t value \t expiresAt \t domain \t path \t secure \t httpOnly \t hostOnly
    private void load() {
        if (file == null || !file.isFile()) return;
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return;
        }
        long now = System.currentTimeMillis();
        for (String line : lines) {
            String[] p = line.split("\t", -1);
            if (p.length != 8) continue;
            try {
                long expiresAt = Long.parseLong(p[2]);
                if (expiresAt <= now) continue;
                Cookie.Builder b = new Cookie.Builder().name(p[0]).value(p[1]).expiresAt(expiresAt).path(p[4]);
                if (Boolean.parseBoolean(p[7])) b.hostOnlyDomain(p[3]); else b.domain(p[3]);
                if (Boolean.parseBoolean(p[5])) b.secure();
                if (Boolean.parseBoolean(p[6])) b.httpOnly();
                Cookie c = b.build();
                cookies.removeIf(old -> sameIdentity(old, c));
                cookies.add(c);
            } catch (RuntimeException malformed) {
                // skip a bad line
            }
        }
    }

    /** Writes the persistent (non-session) cookies to the file. */
    private void save() {
        if (file == null) return;
        StringBuilder sb = new StringBuilder();
        for (Cookie c : cookies) {
            if (!c.persistent()) continue;
            sb.append(c.name()).append('\t').append(c.value()).append('\t').append(c.expiresAt()).append('\t')
              .append(c.domain()).append('\t').append(c.path()).append('\t').append(c.secure()).append('\t')
              .append(c.httpOnly()).append('\t').append(c.hostOnly()).append('\n');
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // keep the in-memory cookies even if the file cannot be written
        }
    }
}
