/*
 * Turns a skin XML stream into a Skin holding a TabBar (background, padding and a list of Tab
 * entries), a Title and a version string. One pull-parser loop reads every start tag, picks the
 * target object by the tag's name and stores the tag's text in it. A Tab is created at each <tab>
 * start tag, filled by the tab-field tags that follow, and added to the list at its end tag. The
 * TabBar, Title and list are attached to the Skin only after the whole document has been read.
 */
package com.fenmefen.jrmobile.util;

import android.util.Xml;

import com.fenmefen.jrmobile.model.Skin;
import com.fenmefen.jrmobile.model.Tab;
import com.fenmefen.jrmobile.model.TabBar;
import com.fenmefen.jrmobile.model.Title;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinUtil {

    /**
     * Returns the filled Skin, or null when any exception is thrown while reading, such as an I/O
     * error, malformed XML or a numeric tag whose text is not an integer (for example
     * <paddingTop>12px</paddingTop>).
     */
    public static Skin parse(InputStream is) {
        Skin skin = new Skin();
        try {
            Title title = new Title();
            // The list is created on the START_DOCUMENT event, which is the parser's first event,
            // so it exists before any </tab> adds to it.
            List<Tab> list = null;
            TabBar tabBar = new TabBar();
            // Holds the tab currently being filled; it is non-null only between a <tab> start tag
            // and its matching end tag.
            Tab tab = null;
            // 初始化解析XML文件的工具XmlPullParser
            // 即初始化pull解析器
            XmlPullParser parser = Xml.newPullParser();
            // 设置XML文件的编码格式
            parser.setInput(is, "UTF-8");
            // 得到当前的事件类型
            int eventType = parser.getEventType();
            // 当事件类型不是最后一个
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Tags that match no branch are skipped. A repeated tag overwrites the value
                // stored earlier.
                switch (eventType) {
                    // 开始的事件类型
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<>();
                        break;
                    // 开始节点的事件类型
                    case XmlPullParser.START_TAG:
                        // nextText() reads the element's text and leaves the parser on that
                        // element's end tag, so the parser.next() at the bottom of the loop moves
                        // past the element.
                        if (parser.getName().equals("background")) {
                            // 得到<background>节点的节点内容
                            tabBar.setBackground(parser.nextText());
                        } else if (parser.getName().equals("paddingTop")) {
                            // Integer.parseInt throws on empty or non-numeric text, and the catch
                            // block then turns the whole result into null.
                            tabBar.setPaddingTop(Integer.parseInt(parser.nextText()));
                        } else if (parser.getName().equals("paddingBottom")) {
                            tabBar.setPaddingBottom(Integer.parseInt(parser.nextText()));
                        } else if (parser.getName().equals("tab")) {
                            // Starts a new tab. The branches from type through text_size write
                            // into this object, so those tags must sit inside a <tab> element.
                            tab = new Tab();
                        } else if (parser.getName().equals("type")) {
                            tab.setType(parser.nextText());
                        } else if (parser.getName().equals("file")) {
                            tab.setFile(parser.nextText());
                        } else if (parser.getName().equals("url")) {
                            tab.setUrl(parser.nextText());
                        } else if (parser.getName().equals("xmlfile")) {
                            tab.setXmlFile(parser.nextText());
                        } else if (parser.getName().equals("icon")) {
                            tab.setIcon(parser.nextText());
                        } else if (parser.getName().equals("name")) {
                            tab.setName(parser.nextText());
                        } else if (parser.getName().equals("color")) {
                            tab.setColor(parser.nextText());
                        } else if (parser.getName().equals("select_color")) {
                            tab.setSelectColor(parser.nextText());
                        } else if (parser.getName().equals("text_color")) {
                            tab.setTextColor(parser.nextText());
                        } else if (parser.getName().equals("text_color_select")) {
                            tab.setTextColorSelect(parser.nextText());
                        } else if (parser.getName().equals("text_size")) {
                            tab.setTextSize(Integer.parseInt(parser.nextText()));
                        } else if (parser.getName().equals("title_background")) {
                            title.setTitleBackground(parser.nextText());
                        } else if (parser.getName().equals("left_image")) {
                            title.setLeftImage(parser.nextText());
                        } else if (parser.getName().equals("left_text")) {
                            title.setLeftText(parser.nextText());
                        } else if (parser.getName().equals("search_image")) {
                            title.setSearchImage(parser.nextText());
                        } else if (parser.getName().equals("left_text_size")) {
                            title.setLeftTextSize(parser.nextText());
                        } else if (parser.getName().equals("left_text_color")) {
                            title.setLeftTextColor(parser.nextText());
                        } else if (parser.getName().equals("title_text_size")) {
                            title.setTitleTextSize(parser.nextText());
                        } else if (parser.getName().equals("title_text_color")) {
                            title.setTitleTextColor(parser.nextText());
                        } else if (parser.getName().equals("title_height")) {
                            title.setTitleHeight(parser.nextText());
                        } else if (parser.getName().equals("version")) {
                            skin.setVersion(parser.nextText());
                        }
                        break;
                    // 结束节点的事件类型
                    case XmlPullParser.END_TAG:
                        // Closing a tab appends it in document order; for example
                        // <tab><name>Home</name></tab> adds one Tab whose name is "Home".
                        if (parser.getName().equals("tab")) {
                            list.add(tab);
                            tab = null;
                        }
                        break;
                    default:
                        break;
                }
                // 进入下一个事件
                eventType = parser.next();
            }
            // Reached only when the loop hits END_DOCUMENT without an exception. With no <tab>
            // elements the list is empty, not null.
            tabBar.setTabList(list);
            skin.setTabBar(tabBar);
            skin.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
            skin = null;
        }
        return skin;

    }

}
