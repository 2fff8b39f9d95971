/*
 * Holds one dua: its id, the whose number, the Arabic text, transcript, transliteration, source
 * and an mp3 url, with a count field. Every value is read through a getter, and the class offers
 * no setters.
 */
package com.talririx.imangadjiev.fortressofthemuslim.items;

public class itemDua {      //класс для ду

    //переменные
    private int id;
    private int whose;
    private int count;
    private String arab;
    private String transcript;
    private String translite;
    private String source;
    private String url_mp3;

    //конструктор
    public itemDua(int id, int whose, String arab, String transcript, String translite, String source, String url_mp3) {
        // Fields are assigned only in this constructor, so an instance's values stay as built;
        // count is not among the parameters.
        this.id = id;
        this.whose = whose;
        this.arab = arab;
        this.transcript = transcript;
        this.translite = translite;
        this.source = source;
        this.url_mp3 = url_mp3;
    }

    //get методы для получения переменных

    public int getId() {
        return id;
    }

    public int getWhose() {
        return whose;
    }

    public int getCount() {
        return count;
    }

    public String getArab() {
        return arab;
    }

    public String getTranscript() {
        return transcript;
    }

    public String getTranslite() {
        return translite;
    }

    public String getSource() {
        return source;
    }

    public String getUrl_mp3() {
        return url_mp3;
    }
}
