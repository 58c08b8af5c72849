/*
 * Data holder for a skin's tab bar: a background string, top and bottom padding as ints, and the
 * list of Tab entries.
 */
package com.fenmefen.jrmobile.model;

import java.util.List;

/**
 * 皮肤中的 TabBar: 背景(颜色或图片名), 上下间距与 Tab 列表
 */
public class TabBar {
    private String background;
    private int paddingTop;
    private int paddingBottom;
    /**
     * Stored as given: getTabList returns the same list object, so the caller's later changes show
     * up here.
     */
    private List<Tab> tabList;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public List<Tab> getTabList() {
        return tabList;
    }

    public void setTabList(List<Tab> tabList) {
        this.tabList = tabList;
    }
}
