package com.soltador.persistence.providers;

import android.content.ContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the app's content providers.
 */
public abstract class CommonProvider extends ContentProvider {

    /**
     * Milliseconds since the epoch of the date, taken through its UTC text form.
     */
    protected long getUtcTimestamp(Date date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(format.format(date)).getTime();
    }
}
