package device;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device: Robolectric hosts the app. It starts the manifest's launcher
 * activity with an empty database, then each activity and service started from it, and prints
 * what the main screen shows. Run by start.sh (not part of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceHost {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Unlike a device, which keeps running, the whole launch here is given 60 seconds, after
        // which every wait stops and the run ends wherever it has got to.
        long end = System.currentTimeMillis() + 60000;
        while (intent != null && System.currentTimeMillis() < end) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("device: starting " + type.getSimpleName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            // on the main screen, wait for the first list (the first-run guide that it starts is not shown)
            boolean main = activity instanceof MainActivity;
            while (System.currentTimeMillis() < end && (main ? firstListRows(activity).isEmpty() : intent == null)) {
                settle();
                if (!main) intent = shadowOf(activity).getNextStartedActivity();
            }
            if (activity instanceof MainActivity) break;
        }
        if (!(activity instanceof MainActivity)) {
            System.out.println("device: the app did not reach the main screen");
            return;
        }
        Intent service;
        // On a device a started service runs right away; here the services started so far run only
        // after the main screen shows its first list, one after another, each with start id 1.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("device: starting " + type.getSimpleName());
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        settle();
        System.out.println("toolbar: " + MainActivity.toolbar.getTitle());
        ExpandableListAdapter drawer = MainActivity.expandableListView.getExpandableListAdapter();
        for (int i = 0; i < drawer.getGroupCount(); i++) {
            Object group = drawer.getGroup(i);
            if (group instanceof MenuItem) {
                System.out.println("drawer: " + ((MenuItem) group).getTitle());
            } else {
                StringBuilder line = new StringBuilder("drawer: " + ((ServiceModel) group).getTitle() + " >");
                for (int c = 0; c < drawer.getChildrenCount(i); c++) {
                    line.append(" ").append(((CategoryModel) drawer.getChild(i, c)).getTitle()).append(";");
                }
                System.out.println(line);
            }
        }
        ViewPager pager = activity.findViewById(com.garmeria.entekhab.R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("tab: " + pager.getAdapter().getPageTitle(i));
        }
        for (String row : firstListRows(activity)) {
            System.out.println("row: " + row);
        }
        writePng(activity);
    }

    /**
     * With the looper paused, main-thread time moves only through these idle calls and not with a
     * real clock as on a device; posts delayed by up to 300 ms run in each round.
     */
    private static void settle() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    private static List<String> firstListRows(Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = findList(activity.getWindow().getDecorView());
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                if (!texts.isEmpty()) rows.add(String.join(" | ", texts));
            }
        }
        return rows;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void writePng(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("screen: not rendered here (" + e + ")");
        }
    }
}
