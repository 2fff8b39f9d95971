/*
 * Passes a checked-radio change in any of the font setting groups on to
 * fontSettings.onDuaFontChecked, together with all four radio groups and their sample text views
 * so the handler can update the previews. It holds no logic of its own. The group that fired and
 * the new checked id are forwarded, so one handler can tell the groups apart.
 */
package com.talririx.imangadjiev.fortressofthemuslim.tools;

import android.content.Context;
import android.widget.RadioGroup;
import android.widget.TextView;

public final class FontSettingsCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final fontSettings settings;
    public final Context context;
    public final RadioGroup rgArab;
    public final RadioGroup rgTranscript;
    public final RadioGroup rgTranslite;
    public final RadioGroup rgSource;
    public final TextView tvExampleArab;
    public final TextView tvExampleTranscript;
    public final TextView tvExampleTranslite;
    public final TextView tvExampleSource;

    public FontSettingsCheckedListener(fontSettings settings, RadioGroup rgArab, Context context, TextView tvExampleArab, RadioGroup rgTranscript, TextView tvExampleTranscript, RadioGroup rgTranslite, TextView tvExampleTranslite, RadioGroup rgSource, TextView tvExampleSource) {
        this.settings = settings;
        this.rgArab = rgArab;
        this.context = context;
        this.tvExampleArab = tvExampleArab;
        this.rgTranscript = rgTranscript;
        this.tvExampleTranscript = tvExampleTranscript;
        this.rgTranslite = rgTranslite;
        this.tvExampleTranslite = tvExampleTranslite;
        this.rgSource = rgSource;
        this.tvExampleSource = tvExampleSource;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // The argument order differs from the constructor's: context comes second, and the firing
        // group and id come last.
        settings.onDuaFontChecked(rgArab, context, tvExampleArab, rgTranscript, tvExampleTranscript, rgTranslite, tvExampleTranslite, rgSource, tvExampleSource, group, checkedId);
    }
}
