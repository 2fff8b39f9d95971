package androidx.appcompat.app;

// A stand-in for the delegate of the library LocaleChanger, which no registry here serves. Written
// from this app's calls: MainActivity, newDua and own_List_Activity return it from getDelegate().
// It sits in this package because AppCompatDelegate's constructor is package-private.

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.franmontiel.localechanger.LocaleChanger;

/**
 * Passes every call on to the wrapped delegate. The one change: the base context that
 * AppCompatActivity gets from attachBaseContext2 carries the locale chosen in LocaleChanger.
 */
public class LocaleChangerAppCompatDelegate extends AppCompatDelegate {

    private final AppCompatDelegate delegate;

    public LocaleChangerAppCompatDelegate(AppCompatDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The wrapped delegate's context (with its night mode settings) given the chosen locale on
     * top, so the activity's resources use that locale.
     */
    @Override
    public Context attachBaseContext2(Context context) {
        return LocaleChanger.configureBaseContext(delegate.attachBaseContext2(context));
    }

    @Override
    public ActionBar getSupportActionBar() { return delegate.getSupportActionBar(); }

    @Override
    public void setSupportActionBar(Toolbar toolbar) { delegate.setSupportActionBar(toolbar); }

    @Override
    public MenuInflater getMenuInflater() { return delegate.getMenuInflater(); }

    @Override
    public void onCreate(Bundle savedInstanceState) { delegate.onCreate(savedInstanceState); }

    @Override
    public void onPostCreate(Bundle savedInstanceState) { delegate.onPostCreate(savedInstanceState); }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { delegate.onConfigurationChanged(newConfig); }

    @Override
    public void onStart() { delegate.onStart(); }

    @Override
    public void onStop() { delegate.onStop(); }

    @Override
    public void onPostResume() { delegate.onPostResume(); }

    @Override
    public void setTheme(int themeResId) { delegate.setTheme(themeResId); }

    @Override
    public <T extends View> T findViewById(int id) { return delegate.findViewById(id); }

    @Override
    public void setContentView(View v) { delegate.setContentView(v); }

    @Override
    public void setContentView(int resId) { delegate.setContentView(resId); }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) { delegate.setContentView(v, lp); }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams lp) { delegate.addContentView(v, lp); }

    @Override
    public void setTitle(CharSequence title) { delegate.setTitle(title); }

    @Override
    public void invalidateOptionsMenu() { delegate.invalidateOptionsMenu(); }

    @Override
    public void onDestroy() { delegate.onDestroy(); }

    @Override
    public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() { return delegate.getDrawerToggleDelegate(); }

    @Override
    public boolean requestWindowFeature(int featureId) { return delegate.requestWindowFeature(featureId); }

    @Override
    public boolean hasWindowFeature(int featureId) { return delegate.hasWindowFeature(featureId); }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) { return delegate.startSupportActionMode(callback); }

    @Override
    public void installViewFactory() { delegate.installViewFactory(); }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) { return delegate.createView(parent, name, context, attrs); }

    @Override
    public void setHandleNativeActionModesEnabled(boolean enabled) { delegate.setHandleNativeActionModesEnabled(enabled); }

    @Override
    public boolean isHandleNativeActionModesEnabled() { return delegate.isHandleNativeActionModesEnabled(); }

    @Override
    public void onSaveInstanceState(Bundle outState) { delegate.onSaveInstanceState(outState); }

    @Override
    public boolean applyDayNight() { return delegate.applyDayNight(); }

    @Override
    public void setLocalNightMode(int mode) { delegate.setLocalNightMode(mode); }

    @Override
    public int getLocalNightMode() { return delegate.getLocalNightMode(); }
}
