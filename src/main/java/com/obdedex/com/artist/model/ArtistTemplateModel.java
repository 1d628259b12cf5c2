/*
 * Holds an artist's three template groups (on sale, under review and drafts), each as a count plus
 * a list of StoreDetailModel. ArtistHomeActivity turns each group into an ArtistHomeModel section.
 * Counts and lists are set separately, so nothing here keeps a count equal to its list's size.
 */
package com.obdedex.com.artist.model;

import com.obdedex.com.store.model.StoreDetailModel;

import java.util.List;

public class ArtistTemplateModel {
    /**
     * All three counts default to 0. ArtistHomeActivity shows its empty view when every count is
     * below 1.
     */
    private int saled_count;// 在售模板
    private int verify_count;// 审核中
    private int draft_count;// 草稿箱

    private List<StoreDetailModel> saled_list;// 在售模板
    private List<StoreDetailModel> verify_list;// 审核中
    private List<StoreDetailModel> draft_list;// 草稿箱

    public void setSaled_count(int saled_count) {
        this.saled_count = saled_count;
    }

    public int getSaled_count() {
        return saled_count;
    }

    public void setVerify_count(int verify_count) {
        this.verify_count = verify_count;
    }

    public int getVerify_count() {
        return verify_count;
    }

    public void setDraft_count(int draft_count) {
        this.draft_count = draft_count;
    }

    public int getDraft_count() {
        return draft_count;
    }

    public void setSaled_list(List<StoreDetailModel> saled_list) {
        this.saled_list = saled_list;
    }

    public List<StoreDetailModel> getSaled_list() {
        return saled_list;
    }

    public void setVerify_list(List<StoreDetailModel> verify_list) {
        this.verify_list = verify_list;
    }

    public List<StoreDetailModel> getVerify_list() {
        return verify_list;
    }

    public void setDraft_list(List<StoreDetailModel> draft_list) {
        this.draft_list = draft_list;
    }

    public List<StoreDetailModel> getDraft_list() {
        return draft_list;
    }
}
