/*
 * Backs the multi-choice list in the download dialog: each row shows the file name taken from one
 * audio URL, and the row is enabled only if that file is not yet in the download folder.
 * downloadWindow supplies the URL list and later maps checked positions back to URLs through
 * getItem.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.talririx.imangadjiev.fortressofthemuslim.Config;
import com.talririx.imangadjiev.fortressofthemuslim.R;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;

class downloadItemAdapter extends BaseAdapter {

    private Context ctx;
    private List<String> objects;
    private int resource;

    downloadItemAdapter(Context ctx, int resource, List<String> objects){
        this.ctx = ctx;
        this.objects = objects;
        this.resource = resource;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public String getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are always 0; callers work with positions instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource,null);
        }
        CheckedTextView checkedTextView = convertView.findViewById(R.id.ctv);
        // The row carries its URL on the checked view and its position on the root view.
        checkedTextView.setTag(objects.get(position));
        convertView.setTag(position);
        Matcher m = Config.PATTERN_URL_DUA.matcher(objects.get(position));
        // Group 2 of Config.PATTERN_URL_DUA is used as the file name both here and as the save
        // path in downloadWindow, so the existence check looks where downloads land; a URL that
        // does not match leaves the row as it was.
        if(m.find()){
            File file = new File(PreferenceManager.getDefaultSharedPreferences(ctx).getString("dir_dua", ctx.getFilesDir().getAbsolutePath())+File.separator+m.group(2));
            // A file already in the download folder ("dir_dua", or the app files directory when
            // that is unset) is shown as downloaded and cannot be selected.
            if(!file.exists()){
                checkedTextView.setText(m.group(2));
                checkedTextView.setEnabled(true);
                checkedTextView.setChecked(false);
            }else{
                checkedTextView.setEnabled(false);
                checkedTextView.setText(ctx.getString(R.string.downloaded)+" "+m.group(2));

                
            }
        }

        return convertView;
    }

}
