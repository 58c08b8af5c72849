/*
 * Serializable record of one image's id, thumbnail path, full path and selection flag.
 */
package com.fenmefen.jrmobile.imagePicker;

import java.io.Serializable;

/**
 * 一个图片实体对象

 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
