/*
 * Loads font files from the assets folder by path and keeps each one in a static cache, so
 * repeated lookups reuse the same Typeface.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c,String name){
        synchronized (cache){
            if(!cache.containsKey(name)){
                try{

                    Typeface t = Typeface.createFromAsset(c.getAssets(), name);
                    cache.put(name,t);
                }catch (Exception e){
                    // A failed load caches nothing, so get returns null and the next call tries
                    // again.
                    e.printStackTrace();
                }
            }
            return cache.get(name);
        }
    }

}
