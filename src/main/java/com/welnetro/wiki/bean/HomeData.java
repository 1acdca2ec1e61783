/*
 * Holds one home-feed item as public mutable fields: entry image, titles, category labels, author
 * and identity, edit time, summary, news source fields and links. It also holds two nested lists,
 * related entry names and album links as TitleData objects.
 */
package com.welnetro.wiki.bean;

import java.util.List;

public class HomeData {
    public String archiveImgURL;//词条主图
    public String archiveSubject;//类型1

    public String archiveTitle;//词条标题

    public String categoryStyle;//类型2
    public String categoryName;//类型3
    public String createNick;//作者
    public String createNickByMj;
    public String createNickIden;//身份
    public String createNickIdenByMj;
    public String cutImgs;
    public String docTitle;//标题2
    public String docTitleUrl;
    public String editTime;//编辑时间
    public String entry;//摘要
    public String entryTitle;//摘要标题
    public String id;
    public String imageUrl;
    public String newsNetName;
    public String newsNetNameURL;
    public String newsSummary;
    public String newsType;
    public String outSideUrl;
    public List<String> relatedTerm;//相关词条
    public List<TitleData> relevanceTitlesList;//图册
    public String wapImg140;
}
