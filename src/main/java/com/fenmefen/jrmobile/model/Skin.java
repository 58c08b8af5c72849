/*
 * Plain data holder for a skin: its TabBar, its Title settings and a version string. The getters
 * and setters do no checking or conversion.
 */
package com.fenmefen.jrmobile.model;

/**
 * 皮肤: 标题栏, TabBar 与版本号
 */
public class Skin {
    private TabBar tabBar;
    private Title title;
    private String version;

    public TabBar getTabBar() {
        return tabBar;
    }

    public void setTabBar(TabBar tabBar) {
        this.tabBar = tabBar;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
