package com.jaiky.imagespickers;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the jaiky image picker's ImageConfig (not served on Maven Central), with its Builder
 * (the stand-in picker has no crop or preview step: it keeps the choice only).
 */
public class ImageConfig implements Serializable {
    final ImageLoader loader;
    final boolean mutiSelect;
    final int maxSize;
    final ArrayList<String> pathList;
    final String filePath;
    final boolean showCamera;
    final int requestCode;
    final String title;
    final Intent resultIntent;
    final boolean crop;
    final boolean preview;

    private ImageConfig(Builder b) {
        loader = b.loader;
        mutiSelect = b.mutiSelect;
        maxSize = b.maxSize;
        pathList = b.pathList;
        filePath = b.filePath;
        showCamera = b.showCamera;
        requestCode = b.requestCode;
        title = b.title;
        resultIntent = b.resultIntent;
        crop = b.crop;
        preview = b.preview;
    }

    public static class Builder implements Serializable {
        private final ImageLoader loader;
        private boolean mutiSelect;
        private int maxSize = 9;
        private ArrayList<String> pathList = new ArrayList<>();
        private String filePath = "/temp/pictures";
        private boolean showCamera;
        private int requestCode = 1002;
        private String title;
        private Intent resultIntent;
        private boolean crop;
        private boolean preview = true;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        // Colours of the picker's own title bar; the stand-in picker has none to paint.
        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder titleText(String title) {
            this.title = title;
            return this;
        }

        public Builder mutiSelect() {
            mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder pathList(List<String> pathList) {
            this.pathList = new ArrayList<>(pathList);
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder crop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public Builder preview(boolean preview) {
            this.preview = preview;
            return this;
        }

        public Builder showCamera() {
            showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder resultIntent(Intent intent) {
            this.resultIntent = intent;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
