/*
 * Shows dialogs for the user's own lists of duas and keeps those lists as one JSON array of
 * itemOwnList under the "own_lists" key in default shared preferences, read and written through
 * Gson. editListName and addToList build AlertDialogs whose positive buttons save changes through
 * edit, which reads the stored array, swaps in the entry with the same id at its old index and
 * writes the whole array back. deleteList does the same read-modify-write but drops the entry.
 * Each dua in a list is kept as a string holding a zero-based position: the dua's _id minus one in
 * addToList, or the checked row position in editListName. addToList links a tapped row to a stored
 * list through selectedList, which its positive button reads later.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.fragments.menuFragmentOwnLists;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemDua;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemOwnList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class extra_own_lists {
    /**
     * One Gson instance, reused for every read and write of the "own_lists" JSON.
     */
    private Gson gson;
    /**
     * Position of the list last tapped in the addToList dialog, or -1 if none has been tapped. Each
     * new dialog starts again from -1.
     */
    private int selectedList;

    public extra_own_lists() {
        gson = new Gson();
        selectedList = -1;
    }

    /**
     * Opens a dialog with the list's name filled in and a row checked for each stored dua
     * position. On Edit with a non-empty name, it saves an itemOwnList with the same id, the typed
     * name and the checked positions, then calls target.refreshLists so the fragment shows the
     * change. A blank or whitespace-only name only shows a toast. The dialog closes in every case.
     */
    public void editListName(Context context, final itemOwnList list, final menuFragmentOwnLists target) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_list, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final TextView tvHeader = view.findViewById(R.id.tvHeader);
        final EditText etNameList = view.findViewById(R.id.etNameList);
        final ListView listView = view.findViewById(R.id.listView);
        final List<String> nameDuas = new ArrayList<>();
        tvHeader.setText(context.getString(R.string.edit_list));
        tvHeader.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_edit_white), null, null, null);
        // Rows come back ordered by _id, so row i is the i-th dua. When ids run 1, 2, 3 with no
        // gaps, row 0 is dua 1, which matches the minus one that addToList stores.
        Cursor cursor = MainActivity.sqlHelper.getReadableDatabase().rawQuery("SELECT _id FROM dua ORDER BY _id", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // After moveToFirst, getCount steps with moveToNext visit each row once. An empty
                // table leaves nameDuas empty.
                for (int i = 0; i < cursor.getCount(); i++) {
                    nameDuas.add(context.getString(R.string.fdua) + " № " + cursor.getInt(cursor.getColumnIndex("_id")));
                    cursor.moveToNext();
                }
            }
            if (!cursor.isClosed()) cursor.close();
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, nameDuas));
        etNameList.setText(list.getName());
        // Stored strings are parsed as row positions, so each one must hold an integer.
        for (int i = 0; i < list.getListDua().size(); i++)
            listView.setItemChecked(Integer.parseInt(list.getListDua().get(i)), true);

        builder.setView(view);
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.edit),
                (dialog, id) -> {
                    if (etNameList.getText().toString().trim().isEmpty()) {
                        Toast.makeText(context, context.getString(R.string.you_not_write_name), Toast.LENGTH_LONG).show();
                    } else {
                        // The checked rows replace the list's whole dua selection rather than
                        // merging with it. The name is saved untrimmed, because trim is only used
                        // for the empty check.
                        edit(prefs, editor, new itemOwnList(list.getId(), etNameList.getText().toString(), getArrayList(listView.getCheckedItemPositions())));
                        target.refreshLists();
                    }
                    dialog.dismiss();
                }).setNegativeButton(context.getString(android.R.string.cancel),
                (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes the stored list whose id equals ownList's id and writes the array back. If nothing
     * matches, the contents stay the same but are still rewritten. If the key is missing, "[]" is
     * written. When ids repeat, the loop keeps the last match, so only one entry is removed.
     */
    public void deleteList(Context context, itemOwnList ownList) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = mPrefs.getString("own_lists", null);
        Type type = new TypeToken<List<itemOwnList>>() {
        }.getType();
        List<itemOwnList> listItems;
        if (json == null) {
            listItems = new ArrayList<>();
        } else {
            listItems = gson.fromJson(json, type);
            if (listItems.size() > 0) {
                int whichRemove = -1;
                for (int i = 0; i < listItems.size(); i++) {
                    if (ownList.getId() == listItems.get(i).getId())
                        whichRemove = i;
                }
                if (whichRemove != -1)
                    listItems.remove(whichRemove);
            }
        }
        prefsEditor.putString("own_lists", gson.toJson(listItems)).apply();
    }

    /**
     * getCheckedItemPositions can keep unchecked rows with the value false, so only keys whose
     * value is true are kept. For example, {2:true, 5:false, 7:true} gives ["2", "7"], in the
     * array's key order.
     */
    private List<String> getArrayList(SparseBooleanArray array) {
        List<String> arrayList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            if (array.valueAt(i))
                arrayList.add(String.valueOf(array.keyAt(i)));
        }
        return arrayList;
    }

    /**
     * Shows the names of the stored lists as single-choice rows. On Add, it appends this dua's
     * position to the chosen list unless the position is already there, saves through edit, and
     * reports the outcome in a toast. With no stored lists, only a message is shown.
     */
    public void addToList(Context context, final itemDua item) {

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_lists_for_add_dua, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        final TextView tvHeader = view.findViewById(R.id.tvHeader);
        final TextView tvSelectTheList = view.findViewById(R.id.tvSelectTheList);
        final ListView listView = view.findViewById(R.id.listView);
        selectedList = -1;
        tvHeader.setText(context.getString(R.string.add_to_list));
        tvHeader.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.ic_add_to_list), null, null, null);
        // Names are copied in stored order, so a row position equals an index into the stored
        // array, which is what getListById expects.
        final List<String> values = new ArrayList<>(ownListToString(getList(prefs)));
        if (values.size() > 0) {
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, values));
            listView.setVisibility(View.VISIBLE);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // selectedList is only set here after its reset above, and the positive button reads it.
            listView.setOnItemClickListener((parent, view1, position, id) -> selectedList = position);
            tvSelectTheList.setText(context.getString(R.string.select_the_list));
        } else {
            listView.setVisibility(View.GONE);
            tvSelectTheList.setText(context.getString(R.string.no_lists));
        }

        builder.setView(view);
        builder.setCancelable(false).setPositiveButton(context.getString(R.string.add),
                (dialog, id) -> {
                    if (values.size() > 0) {
                        if (selectedList != -1) {
                            // Preferences are read again here, so the stored order must still
                            // match the order that was shown when the dialog opened.
                            itemOwnList ownList = getListById(prefs, selectedList);
                            // lists store list positions, which are one less than the dua id
                            if (isDuaExistsInList(item.getId() - 1, ownList.getListDua())) {
                                Toast.makeText(context, context.getString(R.string.dua_is_exist_in_list), Toast.LENGTH_LONG).show();
                            } else {
                                // For example, a dua with id 7 is stored as "6".
                                ownList.getListDua().add(String.valueOf(item.getId() - 1));
                                edit(prefs, editor, ownList);
                                Toast.makeText(context, context.getString(R.string.dua_success_added_to_list), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.no_list_selected), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.no_lists), Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();

                }).setNegativeButton(context.getString(android.R.string.cancel),
                (dialog, id) -> dialog.dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the stored lists, or a new empty list when the key is absent.
     */
    private List<itemOwnList> getList(SharedPreferences mPrefs) {
        String json = mPrefs.getString("own_lists", null);
        Type type = new TypeToken<List<itemOwnList>>() {
        }.getType();
        return json == null ? new ArrayList<itemOwnList>() : gson.fromJson(json, type);
    }

    /**
     * Returns the names in the same order as ownLists. Empty input gives an empty result.
     */
    private ArrayList<String> ownListToString(List<itemOwnList> ownLists) {
        ArrayList<String> strings = new ArrayList<>();
        if (ownLists.size() > 0) {
            for (int i = 0; i < ownLists.size(); i++) {
                strings.add(ownLists.get(i).getName());
            }
        }
        return strings;
    }

    /**
     * Parses each stored string and compares it to item, scanning the whole list even after a
     * match. An empty list gives false.
     */
    private boolean isDuaExistsInList(int item, List<String> ownListDua) {
        boolean exist = false;
        if (ownListDua.size() > 0) {
            for (int i = 0; i < ownListDua.size(); i++) {
                if (Integer.parseInt(ownListDua.get(i)) == item)
                    exist = true;
            }
        }
        return exist;
    }

    /**
     * Replaces the stored list that has ownList's id, keeping its index so row positions in
     * addToList stay valid. The caller's list must already be stored under that id. When the key
     * is missing or the array is empty, the array is written back without ownList.
     */
    private void edit(SharedPreferences mPrefs, SharedPreferences.Editor prefsEditor, itemOwnList ownList) {
        String json = mPrefs.getString("own_lists", null);
        Type type = new TypeToken<List<itemOwnList>>() {
        }.getType();
        List<itemOwnList> listItems;
        if (json == null) {
            listItems = new ArrayList<>();
        } else {
            listItems = gson.fromJson(json, type);
            if (listItems.size() > 0) {
                int whichRemove = -1;
                for (int i = 0; i < listItems.size(); i++) {
                    if (ownList.getId() == listItems.get(i).getId())
                        whichRemove = i;
                }
                // Removing and then inserting at the same index keeps every other list's position
                // unchanged.
                listItems.remove(whichRemove);
                listItems.add(whichRemove, ownList);
            }
        }
        prefsEditor.putString("own_lists", gson.toJson(listItems)).apply();
    }

    /**
     * id is used as an index into the stored array. addToList passes the tapped row position.
     */
    private itemOwnList getListById(SharedPreferences mPrefs, int id) {
        String json = mPrefs.getString("own_lists", null);
        Type type = new TypeToken<List<itemOwnList>>() {
        }.getType();
        List<itemOwnList> listItems = json == null ? new ArrayList<>() : gson.fromJson(json, type);
        return listItems.get(id);
    }
}
