/*
 * Holds DEFAULT_KELVIN, which the temperature subclasses append as their column default.
 */
package com.soltador.values.persistence.migrations;

import com.soltador.persistence.helper.DbMigration;

public abstract class AddTemperatureColumnsMigration extends DbMigration {
    protected static final double DEFAULT_KELVIN = 293.0;
}
