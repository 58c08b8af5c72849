/*
 * Holds one album's name, its image list and a count field.
 */
package com.fenmefen.jrmobile.imagePicker;

import java.util.List;

/**
 * 相册Bucket对象

 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
