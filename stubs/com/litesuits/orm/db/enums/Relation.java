// Stand-in for the LiteOrm library (com.litesuits.orm), which is not served: only what this app calls.
package com.litesuits.orm.db.enums;

public enum Relation {
    ManyToMany, OneToMany, ManyToOne, OneToOne
}
