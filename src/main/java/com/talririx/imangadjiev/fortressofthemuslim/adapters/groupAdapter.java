/*
 * Feeds an expandable list with groups and their entries from three parallel lists indexed by
 * group. These are group maps holding "groupName", per-group lists of child maps holding
 * "name_menu", and a per-group id string. filterData swaps the working lists for filtered copies
 * while the original references are kept, so an empty query restores everything. Each child view
 * is tagged with a number derived from its group's id string. The text appearance of both levels
 * is read from preferences on every view request.
 */
package com.talririx.imangadjiev.fortressofthemuslim.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.tools.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class groupAdapter extends BaseExpandableListAdapter{

    private Context ctx;
    private SharedPreferences sp;
    /**
     * The working lists are what the views show. The original ones hold the unfiltered data and
     * are not reassigned after construction.
     */
    private ArrayList<Map<String, String>> groupDataList, originalGroupDataList;
    private ArrayList<ArrayList<Map<String, String>>> childDataList, originalChildDataList;
    private List<String> subcats, originalSubcats;

    public groupAdapter(Context context, ArrayList<Map<String, String>> groupDataList,
                        ArrayList<ArrayList<Map<String, String>>> childDataList, List<String> subcats) {
        this.ctx = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.groupDataList = groupDataList;
        this.originalGroupDataList = groupDataList;
        this.childDataList = childDataList;
        this.originalChildDataList = childDataList;
        this.subcats = subcats;
        this.originalSubcats = subcats;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getGroupCount() {
        return groupDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childDataList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childDataList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if(view == null){
            // Inflated without a parent, and reused whenever the list passes back a convertView.
            view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_group, null);
        }
        final TextView tvGroupName = view.findViewById(R.id.group_name);
        tvGroupName.setText(groupDataList.get(groupPosition).get("groupName"));
        tvGroupName.setTextSize(sp.getInt("size_cat", 17));
        tvGroupName.setTextColor(sp.getInt("font_color_cat", Color.BLACK));
        tvGroupName.setTypeface(Typefaces.get(ctx, sp.getString("catFontFile", "GOTHIC.TTF")));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if(view == null){
            view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_child, null);
        }
        TextView tvChildName = view.findViewById(R.id.label);
        tvChildName.setText(childDataList.get(groupPosition).get(childPosition).get("name_menu"));
        tvChildName.setTextSize(sp.getInt("size_subcat", 16));
        tvChildName.setTextColor(sp.getInt("font_color_subcat", Color.BLACK));
        tvChildName.setTypeface(Typefaces.get(ctx, sp.getString("subcatFontFile", "GOTHIC.TTF")));
        String subcat;
        // The group's id string is either comma-separated, giving one id per child at
        // childPosition, or a single number shared by every child. The tag is that id plus one;
        // for example, "3,7,9" with childPosition 1 gives 8, and "5" gives 6 for every child.
        subcat = subcats.get(groupPosition);
        if(subcat.contains(","))
        {
            String[] ids = subcat.split(",");
            view.setTag(Integer.parseInt(ids[childPosition])+1);
        }
        else {
            view.setTag(Integer.parseInt(subcat)+1);
        }
        return view;
    }

    /**
     * Keeps each group whose name contains the query, ignoring case, together with its children
     * and id string at the same index, so the three lists stay aligned. A null or empty query
     * restores the original lists.
     */
    public void filterData(CharSequence query){
        ArrayList<Map<String, String>> newGroupDataList = new ArrayList<>();
        ArrayList<ArrayList<Map<String, String>>> newChildDataList = new ArrayList<>();
        List<String> newSubcats = new ArrayList<>();
        if(query!=null && query.length()!=0){
            // Lowercasing uses the default locale, both here and on the group names.
            query = query.toString().toLowerCase();
            for (int i = 0; i < originalGroupDataList.size(); i++) {
                if (originalGroupDataList.get(i).get("groupName").toLowerCase().contains(query)) {
                    // Each filtered group map is a new map holding only groupName.
                    Map<String, String> m = new HashMap<>();
                    m.put("groupName", originalGroupDataList.get(i).get("groupName"));
                    newGroupDataList.add(m);
                    newChildDataList.add(originalChildDataList.get(i));
                    newSubcats.add(originalSubcats.get(i));
                }
            }
        }
        else {
            newGroupDataList = originalGroupDataList;
            newChildDataList = originalChildDataList;
            newSubcats = originalSubcats;
        }

        childDataList = newChildDataList;
        groupDataList = newGroupDataList;
        subcats = newSubcats;
        // Triggers a full redraw using the new group count.
        notifyDataSetChanged();
    }
}
