/*
 * Starts the app the way the launcher would: it asks the package manager for the launch intent and
 * builds MainActivity with it. It then walks the main screen from top to bottom: drawer items, the
 * four tabs, the categories list, the chapters list and finally an empty MyTabLayout's measure.
 * Native graphics mode makes View.draw produce real pixels, which writeScreenshot saves as a PNG.
 */
package com.talririx.imangadjiev.fortressofthemuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.talririx.imangadjiev.fortressofthemuslim.tools.MyTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the app starts from its launcher as a device would start it, and its main screen shows
 * the drawer, the four tabs and the DB's chapters and categories. Writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsFromLauncherAndShowsTheDbOnTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application object built for the test must be MainApplication.
        assertTrue(app instanceof MainApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher intent must name MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_сategories));
        assertNotNull(nav.getMenu().findItem(R.id.nav_reminders));

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        int[] titles = {R.string.cats, R.string.all_dua, R.string.favorites, R.string.own_lists};
        // Each tab carries its title from the string resources in this order, and an icon.
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.getString(titles[i]), tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }

        // Categories tab (the first): the DB's categories, sorted by name.
        ExpandableListView cats = Ui.waitFor(() -> {
            // The lambda yields the list only once its adapter reports all four groups, and null
            // before that.
            ExpandableListView list = activity.findViewById(R.id.expandableListView);
            return list != null && list.getExpandableListAdapter() != null
                    && list.getExpandableListAdapter().getGroupCount() == 4 ? list : null;
        });
        // getGroupView with no convertView builds a fresh row; groups 0 and 3 are the first and
        // last by name.
        assertEquals("Daily routine", Ui.text(cats.getExpandableListAdapter().getGroupView(0, false, null, cats), R.id.group_name));
        assertEquals("Morning and night", Ui.text(cats.getExpandableListAdapter().getGroupView(3, false, null, cats), R.id.group_name));
        // Saved while the categories tab shows; the target directory must already exist, as
        // FileOutputStream does not create it.
        writeScreenshot(activity.getWindow().getDecorView(), "target/main-screen.png");

        // All chapters tab: the Quran entry, then the 12 chapters with their counts.
        tabs.getTabAt(1).select();
        RecyclerView rv = Ui.waitFor(() -> {
            RecyclerView list = Ui.find(activity.getWindow().getDecorView(), RecyclerView.class, R.id.rv);
            // 13 items: the Quran entry plus the 12 chapters.
            return list != null && list.getAdapter().getItemCount() == 13 ? list : null;
        });
        Ui.layout(rv);
        View quran = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.dua_from_quran), Ui.text(quran, R.id.tvName));
        View first = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Chapter 1: On waking", Ui.text(first, R.id.tvName));
        assertEquals("1", Ui.text(first, R.id.tvNumberMenu));
        // Chapter 1 holds 20 duas; the count is followed by a space and the string resource.
        assertEquals("20 " + activity.getString(R.string.favorites_prayers), Ui.text(first, R.id.tvHowDua));

        // A tab row measured before it has tabs.
        MyTabLayout empty = new MyTabLayout(activity);
        // Exact width 1080 with unspecified height; with no tabs the measured width must still be
        // the full 1080.
        empty.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(1080, empty.getMeasuredWidth());
    }

    private static void writeScreenshot(View root, String path) throws Exception {
        // Uses the root's laid-out size; a root that is not laid out has width 0, and createBitmap
        // throws on that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
