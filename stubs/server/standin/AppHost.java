// The app's host for a run outside a device: under Robolectric it creates the App, starts the
// stand-in server, launches MainActivity and prints what the first screen shows.
package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telrovik.editing.diy.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() {
        SignInServer server = SignInServer.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        System.out.println("server: " + server.baseUrl());
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("tab: " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // of the pager's pages, only the one in view
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) print(child);
            }
        }
    }
}
