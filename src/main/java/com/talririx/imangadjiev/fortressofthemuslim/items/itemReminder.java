/*
 * Holds one reminder: its own id, the dua and menu ids it points to, a date, and on and every-day
 * flags. Every field except the reminder id has a setter, so that id stays as built.
 */
package com.talririx.imangadjiev.fortressofthemuslim.items;

import java.util.Date;

public class itemReminder {
    private int idReminder;
    private int idDua;
    private int idMenu;
    /**
     * The Date is kept by reference, so changing the same Date object elsewhere also changes this
     * reminder's time.
     */
    private Date date;
    private boolean isOn;
    private boolean isEveryDay;

    public itemReminder(int idReminder, int idDua, int idMenu, Date date, boolean isOn, boolean isEveryDay) {
        this.idReminder = idReminder;
        this.idDua = idDua;
        this.idMenu = idMenu;
        this.date = date;
        this.isOn = isOn;
        this.isEveryDay = isEveryDay;
    }

    public int getIdReminder() {
        return idReminder;
    }

    public int getIdDua() {
        return idDua;
    }

    public void setIdDua(int idDua) {
        this.idDua = idDua;
    }

    public int getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(int idMenu) {
        this.idMenu = idMenu;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public boolean isEveryDay() {
        return isEveryDay;
    }

    public void setEveryDay(boolean everyDay) {
        isEveryDay = everyDay;
    }
}
