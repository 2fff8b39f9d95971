/*
 * Binds a list of itemDua entries into RecyclerView cards showing Arabic text, transcript,
 * transliteration and source, with visibility, size, colour and font read from default
 * SharedPreferences on every bind. Favourites are stored as dua ids in the string set "favDua".
 * The checkbox toggles an id in that set. In "FAV" mode, unchecking also drops the card, and once
 * the list is empty menuFragment2 is asked to reload. Each card's view id is set to its adapter
 * position during binding, so the long-click listener created in onCreateViewHolder can find its
 * item and open a dialog with share, reminder and add-to-list actions. The play icon passes the
 * card's position to the shared JcPlayerView playlist.
 */
package com.talririx.imangadjiev.fortressofthemuslim.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.example.jean.jcplayer.JcPlayerView;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragment2;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemDua;
import com.talririx.imangadjiev.fortressofthemuslim.reminder.reminders;
import com.talririx.imangadjiev.fortressofthemuslim.tools.Typefaces;
import com.talririx.imangadjiev.fortressofthemuslim.tools.extra_own_lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class dua_adapter extends RecyclerView.Adapter<dua_adapter.ViewHolder>{

    private Context ctx;
    private List<itemDua> objects;
    /**
     * Screen mode. The value "FAV" shows a chapter heading on each card and removes a card when it
     * is unfavourited.
     */
    private String from;
    private SQLiteDatabase db;
    private SharedPreferences sp;
    /**
     * A single editor is kept for the adapter's lifetime and reused for every favourite write.
     */
    private SharedPreferences.Editor editor;
    private menuFragment2 fr_menu2;
    private JcPlayerView jcPlayerView;
    /**
     * Length, in milliseconds, of the pulse played on the play icon when it is tapped.
     */
    private static final int PULSE_ANIMATION_DURATION = 200;

    public dua_adapter(Context context, List<itemDua> itemDuas, String from,
                       SQLiteDatabase db, menuFragment2 fr_menu2, JcPlayerView jcPlayerView) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sp.edit();
        this.ctx = context;
        objects = itemDuas;
        this.from = from;
        this.db = db;
        this.fr_menu2 = fr_menu2;
        this.jcPlayerView = jcPlayerView;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Replaces the items with a new ArrayList holding newList's elements, so later removals in FAV
     * mode do not change the caller's list, then rebinds every row.
     */
    public void setData(List<itemDua> newList){
        objects = new ArrayList<>();
        objects.addAll(newList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public dua_adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dua, parent, false);
        // The listener is attached once per inflated view, so it cannot capture a position. It
        // reads the position that onBindViewHolder stores as the view id, so a recycled view
        // resolves to its current item. Returning false leaves the long click unconsumed.
        v.setOnLongClickListener(clickedView -> {
            long_click_dua(objects.get(clickedView.getId()));
            return false;
        });
        return new ViewHolder(v);
    }

    /**
     * Holds the card's views, looked up once at creation so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleChapter, tvNameDua, tvArab, tvTranscript, tvTranslite, tvSource;
        ImageView ivPlay;
        CheckBox cbFav;
        LinearLayout llGreen;

        ViewHolder(View itemView) {
            super(itemView);
            llGreen = itemView.findViewById(R.id.llGreen);
            tvTitleChapter = itemView.findViewById(R.id.tvTitleChapter);
            tvNameDua = itemView.findViewById(R.id.tvNameDua);
            tvArab = itemView.findViewById(R.id.tvArab);
            tvTranscript = itemView.findViewById(R.id.tvTranscript);
            tvTranslite = itemView.findViewById(R.id.tvTranslite);
            tvSource = itemView.findViewById(R.id.tvSource);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            cbFav = itemView.findViewById(R.id.cbFavDua);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final dua_adapter.ViewHolder holder, final int position) {
        // The chapter heading appears only in FAV mode, where favourites from different chapters
        // are listed together.
        if(!from.equals("FAV")){
            holder.tvTitleChapter.setVisibility(View.GONE);
        }
        else {
            holder.tvTitleChapter.setVisibility(View.VISIBLE);
            // getWhose is the _id of a row in the menu table, and that row's name column becomes
            // the heading. If no row matches, the heading keeps whatever text the recycled view
            // last had.
            final Cursor cursor = db.rawQuery("SELECT * FROM menu WHERE _id = "+objects.get(position).getWhose(),null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    holder.tvTitleChapter.setText(cursor.getString(cursor.getColumnIndex("name")));
                    if(!cursor.isClosed()) cursor.close();
                }
            }
        }

        // The label is the fdua string, a space and the dua id; for example, id 12 gives the fdua
        // text followed by " 12".
        holder.tvNameDua.setText(ctx.getString(R.string.fdua)+ " "+objects.get(position).getId());

        // The green strip depends on the first item's id, not on this row's, so all rows show or
        // hide it together. A list whose first item has id 0 hides it on every row.
        if(objects.get(0).getId() != 0)
        {
            holder.llGreen.setVisibility(View.VISIBLE);
        }
        else {
            holder.llGreen.setVisibility(View.GONE);
        }
        // The tag carries the item into the click listener, which reads it back from the clicked
        // view.
        holder.cbFav.setTag(objects.get(position));
        holder.cbFav.setChecked(isFav(String.valueOf(objects.get(position).getId())));
        holder.cbFav.setOnClickListener(view -> {
            itemDua item = (itemDua) view.getTag();
            // A fresh copy is edited and then stored, because the set returned by getStringSet
            // must not be modified in place.
            Set<String> set = new HashSet<>(sp.getStringSet("favDua", new HashSet<>()));
            // Membership is rechecked from preferences at click time rather than taken from the
            // checkbox state.
            if(isFav(String.valueOf(item.getId()))){
                set.remove(String.valueOf(item.getId()));
                editor.putStringSet("favDua", new HashSet<>(set)).apply();
                holder.cbFav.setChecked(false);
                // Removing by object rather than by position stays correct after earlier removals
                // have shifted positions. An emptied list is handed to the fragment to reload.
                // Otherwise every row is rebound, so the stored view ids match the new positions.
                if(from.equals("FAV")) {
                    objects.remove(item);
                    if(objects.size() == 0){
                        fr_menu2.reloadData();
                    }
                    else {
                        notifyDataSetChanged();
                    }
                }
                Toast.makeText(ctx, R.string.delete_favorite,Toast.LENGTH_SHORT).show();
            }
            else {
                set.add(String.valueOf(item.getId()));
                editor.putStringSet("favDua", new HashSet<>(set)).apply();
                holder.cbFav.setChecked(true);
                Toast.makeText(ctx, R.string.add_favorite,Toast.LENGTH_SHORT).show();
            }
        });

        // Each of the three text blocks shows only when its view preference is on (default true)
        // and the item has that text. Otherwise it is GONE and the card collapses. Defaults are
        // Arabic at size 20 in me_quran.ttf, transcript at 18 in GOTHICB.TTF and transliteration
        // at 18 in GOTHIC.TTF, all in black.
        if (sp.getBoolean("viewArab", true)) {
            if(objects.get(position).getArab() != null){
                holder.tvArab.setText(objects.get(position).getArab());
                holder.tvArab.setVisibility(View.VISIBLE);
                holder.tvArab.setTextSize(sp.getInt("sizeArabDua", 20));
                holder.tvArab.setTextColor(sp.getInt("color_arab", Color.BLACK));
                holder.tvArab.setTypeface(Typefaces.get(ctx, sp.getString("arabFontFile", "me_quran.ttf")));
            }
            else {
                holder.tvArab.setVisibility(View.GONE);
            }
        }
        else {
            holder.tvArab.setVisibility(View.GONE);
        }
        if (sp.getBoolean("viewTranscrip", true)) {
            if(objects.get(position).getTranscript() != null){
                holder.tvTranscript.setText(objects.get(position).getTranscript());
                holder.tvTranscript.setVisibility(View.VISIBLE);
                holder.tvTranscript.setTextSize(sp.getInt("sizeTranscriptDua", 18));
                holder.tvTranscript.setTextColor(sp.getInt("color_transcript", Color.BLACK));
                holder.tvTranscript.setTypeface(Typefaces.get(ctx, sp.getString("transcriptFontFile", "GOTHICB.TTF")));
            }
            else {
                holder.tvTranscript.setVisibility(View.GONE);
            }
        }
        else {
            holder.tvTranscript.setVisibility(View.GONE);
        }
        if (sp.getBoolean("viewTranslite", true)) {
            if(objects.get(position).getTranslite() != null){
                holder.tvTranslite.setText(objects.get(position).getTranslite());
                holder.tvTranslite.setVisibility(View.VISIBLE);
                holder.tvTranslite.setTextSize(sp.getInt("sizeTransliteDua", 18));
                holder.tvTranslite.setTextColor(sp.getInt("color_translite", Color.BLACK));
                holder.tvTranslite.setTypeface(Typefaces.get(ctx, sp.getString("transliteFontFile", "GOTHIC.TTF")));
            }
            else {
                holder.tvTranslite.setVisibility(View.GONE);
            }
        }
        else {
            holder.tvTranslite.setVisibility(View.GONE);
        }
        // The source is always shown, by default at size 16 in GOTHICB.TTF.
        holder.tvSource.setText(objects.get(position).getSource());
        holder.tvSource.setTextSize(sp.getInt("sizeSourceDua", 16));
        holder.tvSource.setTextColor(sp.getInt("color_source",Color.BLACK));
        holder.tvSource.setTypeface(Typefaces.get(ctx, sp.getString("sourceFontFile","GOTHICB.TTF")));

        // Without an mp3 url the icon is INVISIBLE rather than GONE, so it keeps its space and the
        // card layout stays the same.
        if(objects.get(position).getUrl_mp3() != null){
            holder.ivPlay.setVisibility(View.VISIBLE);
            // The adapter position is used directly as the index into the player's playlist, so
            // the playlist is expected to line up with the adapter's positions.
            holder.ivPlay.setTag(position);
            holder.ivPlay.setOnClickListener(v -> {
                YoYo.with(Techniques.Pulse)
                        .duration(PULSE_ANIMATION_DURATION)
                        .playOn(holder.ivPlay);
                jcPlayerView.playAudio(jcPlayerView.getMyPlaylist().get(Integer.parseInt(String.valueOf(v.getTag()))));
            });
        }
        else {
            holder.ivPlay.setVisibility(View.INVISIBLE);
        }
        // The long-click listener reads the item tag and the position id. Both are refreshed on
        // each bind because the view may have been recycled.
        holder.itemView.setTag(objects.get(position));
        holder.itemView.setId(position);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the adapter position.
        return position;
    }

    /**
     * Shows a non-cancelable dialog whose three buttons share the dua, create a reminder for its
     * id, or add it to a custom list. None of these buttons closes the dialog; only its Cancel
     * button dismisses it.
     */
    private void long_click_dua(final itemDua dua){
        // Inflated with a null parent because the AlertDialog supplies the container.
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(ctx).inflate(R.layout.dialog_long_click_dua, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final Button bShareDua = dialogView.findViewById(R.id.bShare);
        final Button bAddReminder = dialogView.findViewById(R.id.bAddReminder);
        final Button bAddToList = dialogView.findViewById(R.id.bAddToList);
        bShareDua.setOnClickListener(view -> share(dua));
        bAddReminder.setOnClickListener(view -> new reminders().addReminderFromDua(ctx, db, dua.getId()));
        bAddToList.setOnClickListener(view -> new extra_own_lists().addToList(ctx, dua));

        builder.setView(dialogView);
        builder.setCancelable(false).setPositiveButton(ctx.getString(android.R.string.cancel),
                (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Checks the stored id strings, so ids are compared as text, for example "7".
     */
    private boolean isFav(String id){
        return new HashSet<>(sp.getStringSet("favDua", new HashSet<>())).contains(id);
    }

    /**
     * Builds plain text from the chapter name, the title, a bulleted block for each enabled and
     * present text, the source and the app credit, separated by blank lines, then opens the system
     * chooser.
     */
    private void share(itemDua dua)
    {
        String chapterName = "";
        StringBuilder SB = new StringBuilder();
        String title = this.ctx.getResources().getString(R.string.fdua)+ " "+dua.getId();
        // If the chapter lookup finds no row, chapterName stays empty and the shared text starts
        // with two blank lines.
        @SuppressLint("Recycle") final Cursor cursor = db.rawQuery("SELECT name,_id" +
                " FROM menu WHERE _id = "+dua.getWhose(),null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                chapterName = cursor.getString(cursor.getColumnIndex("name"));
                cursor.close();
            }
        }
        SB.append(chapterName).append("\n\n").append(title).append("\n\n");
        // These share switches use the keys arab, transcript and translite, which are separate
        // from the viewArab-style keys that control what the card displays.
        if(sp.getBoolean("arab", true))
        {
            if(dua.getArab() != null)
            {
                SB.append("\u2022 ").append(dua.getArab()).append("\n\n");
            }
        }
        if(sp.getBoolean("transcript", true))
        {
            if(dua.getTranscript() != null)
            {
                SB.append("\u2022 ").append(dua.getTranscript()).append("\n\n");
            }
        }
        if(sp.getBoolean("translite", true))
        {
            if(dua.getTranslite() != null)
            {
                SB.append("\u2022 ").append(dua.getTranslite()).append("\n\n");
            }
        }

        SB.append("\u2192 ").append(dua.getSource()).append("\n\n").append("\u2192 ").append(this.ctx.getString(R.string.copyfromprogram));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, SB.toString());

        this.ctx.startActivity(Intent.createChooser(shareIntent, this.ctx.getString(R.string.share)));
    }
}
