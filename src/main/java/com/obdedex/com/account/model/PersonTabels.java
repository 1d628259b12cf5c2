package com.obdedex.com.account.model;

import java.util.List;

/**
 * The tag cloud of the personal-tags screen (/api/user_tag): the whole answer, whose data is the
 * list of tags the user can choose from.
 */
public class PersonTabels {
    private List<PersonTabel> data;

    public List<PersonTabel> getData() {
        return data;
    }

    public static class PersonTabel {
        private Integer id;
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
