/*
 * Plain holder that pairs a project list with a selection flag and a position.
 */
package com.obdedex.com.book;

import com.obdedex.com.api.model.ProjectModel;

import java.util.List;

public class BookProjectInfo {

    public boolean selected;
    public List<ProjectModel> projects;
    public int position;

}
