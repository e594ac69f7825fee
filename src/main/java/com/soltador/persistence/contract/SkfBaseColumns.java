package com.soltador.persistence.contract;

import android.provider.BaseColumns;

/**
 * Base of the table column interfaces; every table has the _id key.
 */
public interface SkfBaseColumns extends BaseColumns {
}
