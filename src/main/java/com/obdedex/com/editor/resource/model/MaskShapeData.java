package com.obdedex.com.editor.resource.model;

import android.graphics.Path;

/** A mask or frame shape for photos: its outline path, id, thumb and type ("mask", "photoframe"). */
public class MaskShapeData extends ResourceData {

    private Path path;
    private String resId;
    private String thumb;
    private String type;

    public Path getPath() { return path; }
    public void setPath(Path path) { this.path = path; }
    public String getResId() { return resId; }
    public void setResId(String resId) { this.resId = resId; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public void setType(String type) { this.type = type; }
}
