/*
 * Template entry stored in the t_template table: a ProjectModel subclass that adds the source it
 * came from. The copy constructor builds one from a project and toProjectModel converts it back,
 * each copying its own set of fields.
 */
package com.obdedex.com.api.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

@Table("t_template")
public class TemplateModel extends ProjectModel {
    /**
     * Stored in the column "_from".
     */
    @Column("_from")
    private String from;

    public TemplateModel() {

    }

    public TemplateModel(ProjectModel project) {
        setEventId(project.getEventId());
        // The local id is set from the event id, so both hold the same value after copying.
        setLocalId(project.getEventId());
        setTitle(project.getTitle());
        setPageHeight(project.getPageHeight());
        setPageWidth(project.getPageWidth());
        setCollectedCount(project.getCollectedCount());
        setImageUrl(project.getImageUrl());
        setVersion(project.getVersion());
        setUid(project.getUid());
        setLikedCount(project.getLikedCount());
        setUserName(project.getUserName());
        setThumb(project.getThumb());
        setCollected(project.isCollected());
        setTotalLiked(project.getTotalLiked());
        setImageUrls(project.getImageUrls());
        setJsonData(project.getJsonData());
        setJsonUrl(project.getJsonUrl());
        setPageCount(project.getPageCount());
    }

    /**
     * Copies the id and the display fields only. The image list, JSON data, JSON URL, page count
     * and from are left unset on the result.
     */
    public ProjectModel toProjectModel() {
        ProjectModel model = new ProjectModel();
        model.setId(getId());
        model.setEventId(getEventId());
        model.setTitle(getTitle());
        model.setPageHeight(getPageHeight());
        model.setPageWidth(getPageWidth());
        model.setCollectedCount(getCollectedCount());
        model.setImageUrl(getImageUrl());
        model.setVersion(getVersion());
        model.setUid(getUid());
        model.setLikedCount(getLikedCount());
        model.setUserName(getUserName());
        model.setThumb(getThumb());
        model.setCollected(isCollected());
        model.setTotalLiked(getTotalLiked());

        return model;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

}
