package com.brivitra.patientengagement.core.model;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * A date the server sends as local date-time text; read in the device's time zone unless the text
 * carries its own offset.
 */
@JsonAdapter(AdjustedLocalDate.Adapter.class)
public class AdjustedLocalDate extends Date {

    public AdjustedLocalDate(long time) {
        super(time);
    }

    /**
     * A null date gives the epoch.
     */
    public AdjustedLocalDate(Date date) {
        super(date != null ? date.getTime() : 0);
    }

    /**
     * Reads the server's date text (or a number of milliseconds) and writes the milliseconds.
     */
    public static class Adapter extends TypeAdapter<AdjustedLocalDate> {
        @Override
        public void write(JsonWriter out, AdjustedLocalDate value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getTime());
            }
        }

        @Override
        public AdjustedLocalDate read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (in.peek() == JsonToken.NUMBER) {
                return new AdjustedLocalDate(in.nextLong());
            }
            String text = in.nextString();
            Date date = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(text);
            if (date == null) {
                date = DateUtil.getDateFromServerDateFormat(text);
            }
            return date != null ? new AdjustedLocalDate(date) : null;
        }
    }
}
