package com.talririx.imangadjiev.fortressofthemuslim.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talririx.imangadjiev.fortressofthemuslim.MainActivity;
import com.talririx.imangadjiev.fortressofthemuslim.R;
import com.talririx.imangadjiev.fortressofthemuslim.activity.own_List_Activity;
import com.talririx.imangadjiev.fortressofthemuslim.adapters.lists_adapter;
import com.talririx.imangadjiev.fortressofthemuslim.items.itemOwnList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's own dua lists. They are stored as one JSON array under the "own_lists" key in
 * the default shared preferences.
 */
public class menuFragmentOwnLists extends Fragment {
    private lists_adapter adapter;            //адаптер
    private ListView listView;               //ListView
    private TextView tvNoOwnLists;               //TextView
    private Gson gson = new Gson();               //gson
    private SharedPreferences sp;                    // shared preferences
    private SharedPreferences.Editor editor;
    private Parcelable mListState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_fragment_own_lists,container,false);
        FloatingActionButton fab = v.findViewById(R.id.fab);
        listView = v.findViewById(R.id.listView);
        tvNoOwnLists = v.findViewById(R.id.tvNoOwnLists);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity()); //запускаем shared preferences
        editor = sp.edit();            //редактор для взаимодействия с sp

        // установка слушателя клика на list
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Intent intent = new Intent(getActivity(), own_List_Activity.class);
                // The row position is passed, not the list's id, so the receiving activity must
                // index the stored array in the same order that getLists returns it.
                intent.putExtra("id", position);   //передаем на другую активити position
                startActivity(intent);
            });

            //назначение слушателя на кнопку плюс
            fab.setOnClickListener(view -> {
                addList(getActivity());
            });

        // Runs on every view creation, so the empty-state text and the list visibility always
        // match what is stored.
        refreshLists();  //обновляем списки

            return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // listView is null if the view was never created; in that case nothing is saved under
        // "rvDuaOwnList".
        if(listView != null){
        mListState = listView.onSaveInstanceState();
        outState.putParcelable("rvDuaOwnList", mListState);}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mListState = savedInstanceState.getParcelable("rvDuaOwnList");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs in onResume, after onCreateView has set the adapter, so the saved scroll state
        // is applied to rows that already exist.
        if (mListState != null && listView!= null) {
            listView.onRestoreInstanceState(mListState);
        }
    }

    //обновляет listView
    public void refreshLists(){
        // With no stored lists, only tvNoOwnLists is shown and the old adapter is left in place.
        // Each getLists call reads and parses the JSON again.
        if(getLists().size()>0){     // если списки есть
            adapter = new lists_adapter(getActivity(),getLists(),this);
            listView.setAdapter(adapter);
            tvNoOwnLists.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else{                     // если списков нет
            tvNoOwnLists.setVisibility(View.VISIBLE);     //показываем сообщение о том что ничего нет
            listView.setVisibility(View.GONE);  //убираем наш list view
        }


    }

    public lists_adapter getAdapter() {
        return adapter;
    }

    //метод добавления нового списка
    private void addList(Context context){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_list, null); //запуск макета
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());  //создаем диалог
        List<String> duaList = new ArrayList<>();  //массив ду

        EditText etNameList = dialogView.findViewById(R.id.etNameList);
        ListView lvDuas = dialogView.findViewById(R.id.listView);

        //заполняем duaList
        SQLiteDatabase sqLiteDatabase = MainActivity.sqlHelper.getReadableDatabase(); //запускаем бд
        // Rows are labelled by _id in ascending order, so row i is the i-th dua by _id, not the
        // dua whose _id is i.
        Cursor c = sqLiteDatabase.rawQuery("SELECT _id FROM dua ORDER BY _id", null);   // запрос
        if (c != null) {             //наполняем массив duaList
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getCount(); i++) {
                    duaList.add(getString(R.string.fdua) + " № " + c.getInt(c.getColumnIndex("_id")));
                    c.moveToNext();
                }
            }
            if (!c.isClosed()) c.close();
        }

        lvDuas.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, duaList));

        alertDialog.setView(dialogView); //назначаем свой макет
        // Back and outside taps are ignored, so the dialog closes only through its two buttons.
        alertDialog.setCancelable(false)           //если false то диалог отменить нельзя нажав
                // на кнопку назад или в область вне диалога
                .setPositiveButton(getString(R.string.add), (dialog, id) -> {
                        // A blank or whitespace-only name shows a toast and saves nothing, and the
                        // dialog still closes. An accepted name is stored untrimmed.
                        if(etNameList.getText().toString().trim().isEmpty()){     //если поле не заполнено
                            Toast.makeText(getActivity(),getString(R.string.you_not_write_name),Toast.LENGTH_LONG).show();
                        }
                        else {  // если все хорошо
                            // The dua entries are the checked row positions as strings. For
                            // example, checking rows 0 and 3 stores ["0","3"], not the _id values.
                            add(new itemOwnList(getIdForNew(),etNameList.getText().toString(),getArrayList(lvDuas.getCheckedItemPositions())));  //добавляем значение в список
                            refreshLists();
                        }

                    dialog.dismiss();
                }).setNegativeButton(getString(android.R.string.cancel), (dialog, id) -> dialog.dismiss());

        alertDialog.create().show();   //показываем диалог

    }

    //метод для извлечения checked из массива
    private List<String> getArrayList(SparseBooleanArray booleans){
        List<String> list = new ArrayList<>();
        // A row that was checked and then unchecked keeps its key with value false, so only true
        // values are copied. Keys come out in ascending order.
        if(booleans.size()>0){
            for(int i = 0;i <booleans.size();i++){
                if(booleans.valueAt(i)) list.add(String.valueOf(booleans.keyAt(i)));
            }
        }
        return list;
    }

    //метод добавления данных в массив
    private void add(itemOwnList listOwnLists){
        // The whole array is read, extended and rewritten; apply() writes to disk asynchronously.
        String json = sp.getString("own_lists", null);  //получаем наш массив
        Type type = new TypeToken<List<itemOwnList>>(){}.getType(); //тип данных

        List<itemOwnList> arrayList;
        if(json == null) arrayList = new ArrayList<>();
        else arrayList = gson.fromJson(json,type);  //получаем список

        arrayList.add(listOwnLists);

        json = gson.toJson(arrayList);  //перезаписываем массив
        editor.putString("own_lists",json).apply();

    }

    private List<itemOwnList> getLists(){
        String json = sp.getString("own_lists", null);  //получаем наш массив
        Type type = new TypeToken<List<itemOwnList>>(){}.getType(); //тип данных

        List<itemOwnList> arrayList;
        if(json == null) arrayList = new ArrayList<>();
        else arrayList = gson.fromJson(json,type);  //получаем список

        return arrayList;
    }

    /**
     * The new id is the last stored id plus one (ids grow in list order), so ids stay distinct
     * after a delete. An empty store gives 1.
     */
    private int getIdForNew(){

        String json = sp.getString("own_lists", null);  //получаем наш массив
        Type type = new TypeToken<List<itemOwnList>>(){}.getType(); //тип данных

        List<itemOwnList> arrayList;
        if(json == null) arrayList = new ArrayList<>();
        else arrayList = gson.fromJson(json,type);  //получаем список

        if(arrayList.size() > 0) return arrayList.get(arrayList.size() - 1).getId() + 1;
        else return 1;
    }
}
