/*
 * Describes one stored measurement result row, with its table values, its row id and its image
 * data.
 */
package com.soltador.objects;

import android.content.ContentValues;

/**
 * One stored measurement result row.
 */
public interface IMeasurementResult {

    ContentValues getValues();

    long getId();

    void setId(long id);

    String getImageData();

    void setImageData(String imageData);
}
