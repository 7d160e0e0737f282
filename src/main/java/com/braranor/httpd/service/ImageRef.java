/*
 * Plain data holder for one image's media id, path and title, plus a fixed thumbnail tag.
 */
package com.braranor.httpd.service;

@SuppressWarnings("unused")
public class ImageRef {

    public String thumbnailTag = "thumbnail_image";

    public int mediaId;
    public String path;
    public String title;

}
