/*
 * Binds a list of itemMenu entries into RecyclerView rows, each showing a number, a name, a count
 * line and a favorite check box, and opens the newDua activity when a row is tapped. It keeps two
 * lists: originalObjects holds the full data set, and objects holds the rows on screen, which
 * getFilter replaces with the entries whose names contain the typed text. The search text is also
 * kept in searchString, so that onBindViewHolder can color the first match in each name. Favorites
 * are stored as a string set of ids under "favMenu" in the default shared preferences, and the
 * look of each row is read from the same preferences on every bind.
 */
package com.talririx.imangadjiev.fortressofthemuslim.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragment2;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemMenu;
import com.talririx.imangadjiev.fortressofthemuslim.tools.Typefaces;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class menu_adapter extends RecyclerView.Adapter<menu_adapter.ViewHolder> implements Filterable, SectionTitleProvider {

    private Context ctx;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Rows on screen. publishResults replaces this list after each filter, and it is edited in
     * place when a favorite is unchecked in the FAV view.
     */
    private List<itemMenu> objects;
    /**
     * Working list that performFiltering builds. Only a copy of it is published.
     */
    private List<itemMenu> tempObjects = new ArrayList<>();
    /**
     * Full data set that the filter searches. The constructor and setData set it.
     */
    private List<itemMenu> originalObjects;
    /**
     * Last non-null filter text, used for highlighting. A null constraint leaves it unchanged.
     */
    private String searchString;
    /**
     * Only the value "FAV" changes behavior: in that view, unchecking a favorite removes its row.
     */
    private String from;
    /**
     * Used only when from is "FAV" and the last row is removed, so callers of other views can pass
     * null.
     */
    private menuFragment2 fr_menu2;

    /**
     * Both list fields start out pointing to the caller's list, so until setData runs, the filter
     * source and the rows on screen are one object.
     */
    public menu_adapter(Context context, List<itemMenu> objects, String from, menuFragment2 fr_menu2) {
        ctx = context;
        this.objects = objects;
        this.originalObjects = objects;
        this.from = from;
        this.fr_menu2 = fr_menu2;
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = sp.edit();
    }

    @NonNull
    @Override
    public String getSectionTitle(int position) {
        // Gives the fast scroller the row's id as text. For example, a row with id 25 shows "25".
        return String.valueOf(objects.get(position).getId());
    }

    /**
     * Holds the row's views, looked up once in the item_menu layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llLeft;
        TextView tvIdMenu, tvNameMenu, tvHowDua;
        CheckBox cbFav;

        ViewHolder(View view) {
            super(view);
            llLeft = view.findViewById(R.id.llLeft);
            tvIdMenu = view.findViewById(R.id.tvNumberMenu);
            tvNameMenu = view.findViewById(R.id.tvName);
            tvHowDua = view.findViewById(R.id.tvHowDua);
            cbFav = view.findViewById(R.id.cbFav);
        }
    }

    public void setData(List<itemMenu> objects) {
        // Copies the list twice, so the rows on screen and the filter source are separate from
        // each other and from the caller's list. Any earlier filter result is dropped.
        this.objects = new ArrayList<>(objects);
        this.originalObjects = new ArrayList<>(objects);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The item is stored on the check box, so the click listener acts on the item last bound
        // to this holder and not on the captured position.
        holder.cbFav.setTag(objects.get(position));
        // This depends on the first row on screen, not on this row. When that row's id is 0, every
        // row bound hides its left panel.
        if (objects.get(0).getId() == 0)
        holder.llLeft.setVisibility(View.GONE);
        else
        holder.llLeft.setVisibility(View.VISIBLE);

        if (searchString != null) {
            // Only the first case-insensitive match is colored. For the name "Morning dua" and the
            // search "dua", the span covers indexes 8 to 11.
            if (objects.get(position).getName().toLowerCase().contains(searchString.toLowerCase())) {
                int firstWordStartIndex = objects.get(position).getName().toLowerCase().indexOf(searchString.toLowerCase());
                int firstWordEndIndex = firstWordStartIndex + searchString.toLowerCase().length();
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(objects.get(position).getName());
                // Night mode colors the match cyan; otherwise it uses the accent color from
                // resources.
                if (sp.getBoolean("night_mode", false))
                    spannable.setSpan(new ForegroundColorSpan(Color.CYAN), firstWordStartIndex, firstWordEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else
                    spannable.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.colorAccent)), firstWordStartIndex, firstWordEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvNameMenu.setText(spannable, TextView.BufferType.SPANNABLE);
            } else {
                holder.tvNameMenu.setText(objects.get(position).getName());
            }
        } else {
            holder.tvNameMenu.setText(objects.get(position).getName());
        }

        // Id 1000 marks the "dua from Quran" entry, which has no number and cannot be a favorite
        if (objects.get(position).getId() == 1000) {
            holder.tvIdMenu.setVisibility(View.GONE);
        } else {
            holder.tvIdMenu.setText(String.valueOf(objects.get(position).getId()));
            holder.tvIdMenu.setVisibility(View.VISIBLE);
        }
        // Counts above 1 take the favorites_prayers string, and 0 or 1 take fdua. For example, 3
        // shows "3 " followed by favorites_prayers.
        if (objects.get(position).getHow_many_dua() > 1) {
            holder.tvHowDua.setText(objects.get(position).getHow_many_dua() + " " + ctx.getResources().getString(R.string.favorites_prayers));
        } else {
            holder.tvHowDua.setText(objects.get(position).getHow_many_dua() + " " + ctx.getResources().getString(R.string.fdua));
        }
        // Color, size and font are read from preferences on every bind, with defaults of black, 18
        // and GOTHIC.TTF, so new settings appear after the adapter is notified.
        holder.tvNameMenu.setTextColor(sp.getInt("font_color_menu", Color.BLACK));
        holder.tvNameMenu.setTextSize(sp.getInt("size_menu", 18));
        holder.tvNameMenu.setTypeface(Typefaces.get(ctx, sp.getString("menuFontFile", "GOTHIC.TTF")));
        holder.tvIdMenu.setTextSize(sp.getInt("size_menu", 18));
        holder.tvIdMenu.setTypeface(Typefaces.get(ctx, sp.getString("menuFontFile", "GOTHIC.TTF")));

        // The id 1000 row gets no check box. Every other row is checked when its id string is in
        // favMenu.
        if (objects.get(position).getId() == 1000) {
            holder.cbFav.setVisibility(View.GONE);
        } else {
            holder.cbFav.setVisibility(View.VISIBLE);
            // The set is copied because a set returned by getStringSet must not be modified.
            // Writing a new HashSet is what stores the change.
            Set<String> favSet = new HashSet<>(sp.getStringSet("favMenu", new HashSet<>()));
            holder.cbFav.setChecked(favSet.contains(String.valueOf(objects.get(position).getId())));

            // Toggles the tagged item's id in favMenu: adds it if absent, and removes it
            // otherwise.
            holder.cbFav.setOnClickListener(view ->  {
                itemMenu item = (itemMenu)view.getTag();
                Set<String> favoritesSet = new HashSet<>(sp.getStringSet("favMenu", new HashSet<>()));
                if (!favoritesSet.contains(String.valueOf(item.getId()))) {
                    favoritesSet.add(String.valueOf(item.getId()));
                    editor.putStringSet("favMenu", new HashSet<>(favoritesSet)).apply();
                    holder.cbFav.setChecked(true);
                    Toast.makeText(ctx, R.string.add_favorite, Toast.LENGTH_SHORT).show();
                }
                else {
                    favoritesSet.remove(String.valueOf(item.getId()));
                    editor.putStringSet("favMenu", new HashSet<>(favoritesSet)).apply();
                    holder.cbFav.setChecked(false);
                    // In the FAV view, the unchecked row leaves the list on screen. When none
                    // remain, the fragment reloads; otherwise every row is redrawn.
                    if (from.equals("FAV")) {
                        objects.remove(item);
                        if (objects.size() == 0)
                            fr_menu2.reloadData();
                        else
                            notifyDataSetChanged();
                    }
                    Toast.makeText(ctx, R.string.delete_favorite, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // A tap opens newDua with the item's id as the "id" extra. Rows with id 0 do nothing, and
        // the id 1000 row also opens newDua.
        holder.itemView.setTag(objects.get(position));
        holder.itemView.setOnClickListener(view ->  {
            itemMenu item = (itemMenu)view.getTag();
            if (item.getId() != 0) {
                Intent intent = new Intent(ctx, newDua.class);
                intent.putExtra("id", item.getId());
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. performFiltering runs on a worker thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null)
                    searchString = constraint.toString();
                tempObjects = new ArrayList<>();
                // A null or empty text yields all of originalObjects. Otherwise names are matched
                // as case-insensitive substrings, and the original order is kept.
                if (constraint == null || constraint.length() == 0) {
                    tempObjects = new ArrayList<>(originalObjects);
                }
                else {
                    String lowerCaseKey = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalObjects.size(); i++) {
                        itemMenu object = originalObjects.get(i);
                        if (object.getName().toLowerCase().contains(lowerCaseKey))
                            tempObjects.add(object);
                    }
                }
                // The result is swapped in by publishResults, on the main thread that reads the list.
                FilterResults results = new FilterResults();
                // Publishes a separate copy of tempObjects, which the next run replaces.
                results.values = new ArrayList<>(tempObjects);
                return results;
            }
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of itemMenu.
                objects = (List<itemMenu>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
