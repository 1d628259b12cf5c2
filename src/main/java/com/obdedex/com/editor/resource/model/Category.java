/*
 * A resource category as read from server JSON (Gson maps cate_id and sub_type) and stored in
 * table t_res_category, with cateId as a primary key the app sets itself rather than one the
 * database generates. Equality and hashing both use cateId together with type, so categories work
 * as set or map keys.
 */
package com.obdedex.com.editor.resource.model;

import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * A category of editor resources (fonts, stickers, backgrounds, brushes, cards, frames), as the
 * server lists it under res_cate/{type}; cached in the database per type.
 */
@Table("t_res_category")
public class Category implements Serializable {

    @SerializedName("cate_id")
    @Column("cate_id")
    @PrimaryKey(AssignType.BY_MYSELF)
    private int cateId;
    private String name;
    private String type;
    @SerializedName("sub_type")
    @Column("sub_type")
    private String subType;
    /**
     * who and sort are transient, so Java serialization leaves them out, and they have setters but
     * no getters here.
     */
    @Column("who")
    @NotNull
    @Default("\"\"")
    private transient String who;
    @Column("_sort")
    private transient int sort;

    public int getCateId() { return cateId; }
    public void setCateId(int cateId) { this.cateId = cateId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public void setWho(String who) { this.who = who; }
    public void setSort(int sort) { this.sort = sort; }

    /**
     * The same cateId under two different types gives two unequal categories, and a null type
     * equals only another null type.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Category)) return false;
        Category c = (Category) o;
        return cateId == c.cateId && (type == null ? c.type == null : type.equals(c.type));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; for example, cateId 5 with a null type hashes to
        // 155.
        return cateId * 31 + (type == null ? 0 : type.hashCode());
    }
}
