/*
 * Element type of HomeData.relevanceTitlesList, pairing a link target with its shown title.
 */
package com.welnetro.wiki.bean;

public class TitleData {
    public String linkedTitle;//图册连接
    public String showTitle;//图册标题
}
