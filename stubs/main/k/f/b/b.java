// Stand-in for the HTTP library's cache-mode enum (minified name k.f.b.b).
package k.f.b;

public enum b {
    /** No cache: always go to the network. Default until k.e_2.h(...) is called. */
    ONLY_NETWORK,
    /** Go to the network; when it fails with an IOException, serve the stored body for the same request. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
