/*
 * Groups one folder's images. The three lists are final and returned as they are, so callers fill
 * them through the getters; index i of each must describe the same image, so every add goes to all
 * three in step.
 */
package com.fennolor.art.studio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of saved images: its ids, orientations and paths side by side, and its image items.
 */
public class AlbumItem {
    private int bucketId;
    private String name;
    private long coverId;
    private final List<Long> imageIds = new ArrayList<>();
    private final List<Integer> orientations = new ArrayList<>();
    private final List<String> dataPaths = new ArrayList<>();
    /**
     * Unlike the parallel lists, this one can be replaced as a whole through setImages.
     */
    private List<ImageItem> images = new ArrayList<>();

    public int getBucketId() { return bucketId; }
    public void setBucketId(int bucketId) { this.bucketId = bucketId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getCoverId() { return coverId; }
    public void setCoverId(long coverId) { this.coverId = coverId; }
    public List<Long> getImageIds() { return imageIds; }
    public List<Integer> getOrientations() { return orientations; }
    public List<String> getDataPaths() { return dataPaths; }
    public List<ImageItem> getImages() { return images; }
    public void setImages(List<ImageItem> images) { this.images = images; }
}
