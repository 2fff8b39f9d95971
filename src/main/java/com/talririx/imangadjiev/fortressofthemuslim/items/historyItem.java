/*
 * Holds one chapter entry with its id, name, position and a clicked flag; all are set in the
 * constructor and read through getters.
 */
package com.talririx.imangadjiev.fortressofthemuslim.items;

public class historyItem {
    private int idChapter;
    private int pos;
    private String nameChapter;
    private boolean clicked;

    public historyItem(int idChapter, String nameChapter, int pos, boolean clicked) {
        this.idChapter = idChapter;
        this.nameChapter = nameChapter;
        this.pos = pos;
        this.clicked = clicked;
    }

    public int getIdChapter() {
        return idChapter;
    }

    public int getPos() {
        return pos;
    }

    public String getNameChapter() {
        return nameChapter;
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Takes no argument and only sets the flag to true, so nothing in this class can clear it
     * again.
     */
    public void setClicked() {
        this.clicked = true;
    }
}
