package com.talririx.imangadjiev.fortressofthemuslim.reminder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talririx.imangadjiev.fortressofthemuslim.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An adapter over label strings. It pulls out the number that follows the localized fdua text and
 * a single space.
 */
class customAdapter extends ArrayAdapter {
    private Context context;
    private int textViewResourceId;
    private List<String> objects;

     customAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.objects = objects;
    }

    /**
     * Returns the digits after "<fdua> " in the item at position, or "1" when there is no match. The
     * fdua text is compiled as a regex, so any regex characters in it are interpreted as such.
     */
    String getDuaIdText(int position) {
        String ret = "1";
        // получаем номер ду из текста элемента
        Pattern pattern = Pattern.compile(context.getResources().getString(R.string.fdua)+ " (\\d+)");
        Matcher matcher = pattern.matcher(objects.get(position));
        if (matcher.find()) {
            ret = matcher.group(1);
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view is cast straight to TextView, so the item layout's root must be a
        // TextView.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) View.inflate(context, textViewResourceId, null);
        }

        view.setText(objects.get(position));
        // результат - найденный номер ду
        Pattern pattern = Pattern.compile(context.getResources().getString(R.string.fdua)+ " (\\d+)");
        Matcher matcher = pattern.matcher(objects.get(position));
        if (matcher.find()) {
           // The tag is a String of digits on a match but the Integer 1 otherwise, so code reading
           // the tag must handle both types.
           view.setTag(matcher.group(1));  // тег - номер ду

        } else {
            view.setTag(1);}
        return view;
    }
}
