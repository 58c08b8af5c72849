/*
 * Data holder for a skin's title bar: background, left image and text, search image, and the
 * sizes, colours and height of the texts and the bar. Every value is a String, so nothing numeric
 * is parsed here. An unset field reads as null.
 */
package com.fenmefen.jrmobile.model;

/**
 * 皮肤中的标题栏; sizes and colours are kept as the skin file's text
 */
public class Title {
    private String titleBackground;
    private String leftImage;
    private String leftText;
    private String searchImage;
    /**
     * The text sizes stay strings, so "16" is kept as "16" and each caller must parse it.
     */
    private String leftTextSize;
    private String leftTextColor;
    private String titleTextSize;
    private String titleTextColor;
    /**
     * The height is text like the sizes, and is converted where it is used.
     */
    private String titleHeight;

    public String getTitleBackground() {
        return titleBackground;
    }

    public void setTitleBackground(String titleBackground) {
        this.titleBackground = titleBackground;
    }

    public String getLeftImage() {
        return leftImage;
    }

    public void setLeftImage(String leftImage) {
        this.leftImage = leftImage;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getSearchImage() {
        return searchImage;
    }

    public void setSearchImage(String searchImage) {
        this.searchImage = searchImage;
    }

    public String getLeftTextSize() {
        return leftTextSize;
    }

    public void setLeftTextSize(String leftTextSize) {
        this.leftTextSize = leftTextSize;
    }

    public String getLeftTextColor() {
        return leftTextColor;
    }

    public void setLeftTextColor(String leftTextColor) {
        this.leftTextColor = leftTextColor;
    }

    public String getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(String titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public String getTitleHeight() {
        return titleHeight;
    }

    public void setTitleHeight(String titleHeight) {
        this.titleHeight = titleHeight;
    }
}
