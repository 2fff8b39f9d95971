/*
 * Holds one user-made list: an id, a name and its dua entries as strings. The given list is kept
 * by reference and returned as is.
 */
package com.talririx.imangadjiev.fortressofthemuslim.items;

import java.util.List;

public class itemOwnList {
    private int id;
    private String name;
    private List<String> listDua;

    public itemOwnList(int id, String name, List<String> listDua) {
        this.id = id;
        this.name = name;
        this.listDua = listDua;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getListDua() {
        return listDua;
    }
}
