/*
 * Shows language choices as CheckedTextView rows, each with its title and a left-hand icon taken
 * from the icons list at the same index, so titles and icons must be parallel lists of equal
 * length.
 */
package com.talririx.imangadjiev.fortressofthemuslim.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import androidx.core.content.ContextCompat;

import com.talririx.imangadjiev.fortressofthemuslim.R;

import java.util.List;

@SuppressWarnings("ALL")
public class language_adapter extends BaseAdapter {
    private Context ctx;
    private List<String> titles;
    private List<Integer> icons;

    public language_adapter(Context ctx, List<String> titles, List<Integer> icons) {
        this.ctx = ctx;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private static class ViewHolder{
        CheckedTextView tvText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The holder is created fresh on each call and is not stored on the view, so the text view
        // is looked up again every time.
        ViewHolder mHolder  = new ViewHolder();
        if(view == null){
            view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_language, null);
        }
        mHolder.tvText = view.findViewById(R.id.text);
        mHolder.tvText.setText(titles.get(position));
        mHolder.tvText.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(ctx, icons.get(position)),
                null, null, null);
        // Padding between the icon and the text, in pixels.
        mHolder.tvText.setCompoundDrawablePadding(10);
        return view;
    }
}
