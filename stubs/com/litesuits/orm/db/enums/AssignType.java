// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The app sets the key itself. */
    BY_MYSELF,
    /** SQLite assigns the key when the entity's key is 0 or null. */
    AUTO_INCREMENT
}
