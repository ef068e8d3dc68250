// Stand-in for the app store's billing service (not rebuilt here): every payment answers unpaid,
// unless a test's own call has set it to paid.
package standin;

public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    /** Tests only: whether the next payments go through. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static boolean pay(String levelCode) {
        return paid;
    }
}
