package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.content.Context;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * One listener shared by all four radio groups. Every change is forwarded to fontSettings along
 * with the group that fired and the checked id.
 */
public final class FontSettingsCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final fontSettings settings;
    public final Context context;
    public final RadioGroup radioGroup1;
    public final RadioGroup radioGroup2;
    public final RadioGroup radioGroup3;
    public final RadioGroup radioGroup4;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;

    /**
     * After the context, the arguments come in radio group and text view pairs, in group order.
     */
    public FontSettingsCheckedListener(fontSettings fsetting, RadioGroup rg, Context context2, TextView tv1, RadioGroup rg2, TextView tv2, RadioGroup rg3, TextView tv3, RadioGroup rg4, TextView tv4) {
        settings = fsetting;
        radioGroup1 = rg;
        context = context2;
        textView1 = tv1;
        radioGroup2 = rg2;
        textView2 = tv2;
        radioGroup3 = rg3;
        textView3 = tv3;
        radioGroup4 = rg4;
        textView4 = tv4;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group2, int checkedId) {
        settings._lambda$getSettingsDua$0$fontSettings(radioGroup1, context, textView1, radioGroup2, textView2, radioGroup3, textView3, radioGroup4, textView4, group2, checkedId);
    }
}
