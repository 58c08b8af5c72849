/*
 * Plain bean for one tab in a skin's tab bar. Every value is kept as text except textSize. The
 * accessors store and return fields unchanged, with no validation or defaults, so unset fields
 * read as null, or 0 for textSize.
 */
package com.fenmefen.jrmobile.model;

/**
 * 皮肤中的一个 Tab
 */
public class Tab {
    private String type;
    private String file;
    private String url;
    private String xmlFile;
    private String icon;
    private String name;
    private String color;
    /**
     * Paired with color, just as textColorSelect is paired with textColor. None of these colour
     * strings is parsed here, so callers must convert them.
     */
    private String selectColor;
    private String textColor;
    private String textColorSelect;
    /**
     * The only numeric field; it stays 0 until setTextSize is called.
     */
    private int textSize;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getXmlFile() {
        return xmlFile;
    }

    public void setXmlFile(String xmlFile) {
        this.xmlFile = xmlFile;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSelectColor() {
        return selectColor;
    }

    public void setSelectColor(String selectColor) {
        this.selectColor = selectColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextColorSelect() {
        return textColorSelect;
    }

    public void setTextColorSelect(String textColorSelect) {
        this.textColorSelect = textColorSelect;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
