/*
 * Groups small dialog helpers: an about dialog and a resume-reading prompt. The last place read is
 * stored in default SharedPreferences under "last_place" as a JSON list holding one historyItem.
 * putInHistory writes it, isHistory tells whether the prompt is still due, and getHistoryUI shows
 * the prompt and, on OK, reopens newDua at the saved chapter and position. Either button marks the
 * item clicked, after which isHistory returns false until a new place is saved.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.activity.newDua;
import com.talririx.imangadjiev.fortressofthemuslim.items.historyItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class extra {

    /**
     * One Gson instance both writes and reads the history list.
     */
    private Gson gson = new Gson();


    public void getAboutPage(Context ctx){
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        View view = layoutInflater.inflate(R.layout.dialog_about,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setView(view);
        builder.setCancelable(false)
                .setPositiveButton(ctx.getString(android.R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
    }

    /**
     * Overwrites any earlier entry, so the stored list always holds just the newest item, wrapped
     * in a list to match the type the readers parse.
     */
    public void putInHistory(Context ctx, historyItem hi){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();

        List<historyItem> historyItem = new ArrayList<>();
        historyItem.add(hi);
        editor.putString("last_place", gson.toJson(historyItem)).apply();
    }

    /**
     * Returns the first stored item, or null when nothing has been saved yet.
     */
    private historyItem getHistoryItem(Context ctx){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String json = sp.getString("last_place", null);
        Type type = new TypeToken<List<historyItem>>(){}.getType();
        if(json != null){
            List<historyItem> historyItem = gson.fromJson(json, type);
            return historyItem.get(0);
        }
        return null;
    }

    /**
     * True only when a place is saved and its prompt has not been answered; with no saved place it
     * returns false.
     */
    public boolean isHistory(Context ctx){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String json = sp.getString("last_place", null);
        Type type = new TypeToken<List<historyItem>>(){}.getType();
        if(json != null){
            List<historyItem> historyItem = gson.fromJson(json, type);
            return !historyItem.get(0).isClicked();
        }
        return false;
    }

    /**
     * Reads the stored item, flags it and writes it back, so the clicked state persists in
     * preferences.
     */
    private void setClickedHistory(Context ctx){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        String json = sp.getString("last_place", null);
        Type type = new TypeToken<List<historyItem>>(){}.getType();
        if(json != null){
            List<historyItem> historyItem = gson.fromJson(json, type);
            historyItem.get(0).setClicked();
            editor.putString("last_place", gson.toJson(historyItem)).apply();
        }
    }

    public void getHistoryUI(Context ctx){
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        View view = layoutInflater.inflate(R.layout.dialog_history,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        TextView textView = view.findViewById(R.id.tvText);
        historyItem hi = getHistoryItem(ctx);
        if(hi!=null){
            // With no saved place, the text view keeps its layout text.
            textView.setText(ctx.getString(R.string.you_stopped)+": "+hi.getNameChapter());
        }
        builder.setView(view);
        builder.setCancelable(false)
                .setPositiveButton(ctx.getString(android.R.string.ok), (dialogInterface, i) -> {
                    setClickedHistory(ctx);
                    dialogInterface.dismiss();
                    if(hi!=null){
                        Intent intent = new Intent(ctx, newDua.class);
                        // newDua receives the chapter id as "id" and the position as "nDua".
                        intent.putExtra("id",hi.getIdChapter());
                        intent.putExtra("nDua",hi.getPos());
                        ctx.startActivity(intent);
                    }
                }).setNegativeButton(ctx.getString(android.R.string.cancel), (dialogInterface, i) -> {
                    // Cancel also marks the item clicked, so the prompt is not offered again for
                    // this place.
                    setClickedHistory(ctx);
                    dialogInterface.dismiss();
                });
        builder.create().show();
    }
}
