/*
 * Holds a menu chapter's id, its dua count and its name; only the name can be changed after
 * construction, through setName.
 */
package com.talririx.imangadjiev.fortressofthemuslim.items;

public class itemMenu {
    private int id,how_many_dua;
    private String  name;


    public itemMenu(int id, int how_many_dua, String name) {
        this.id = id;
        this.how_many_dua = how_many_dua;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getHow_many_dua() {
        return how_many_dua;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
