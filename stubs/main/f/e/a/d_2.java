package f.e.a;

import java.util.List;

/**
 * Stand-in for the runtime-permission helper's callback (not served): a() gets the granted
 * permissions and whether all were granted, b() the denied ones.
 */
public interface d_2 {
    void a(List<String> permissions, boolean all);

    void b(List<String> permissions, boolean never);
}
