package org.norveria.library;

/**
 * 图书检索的状态: 检索词与类型 (LibraryFrame 写入, SearchDetailWebpage 读), 检索结果页
 * (SearchDetailWebpage 与 MoreBookWebPage 写入)
 */
public class SearchResult {

    /** 检索词 */
    public static String searchName;
    /** 检索类型: 1 题名, 2 责任者, 3 主题词, 4 ISBN */
    public static int searchType = 1;
    /** 检索到的条数 */
    public static int resultCount;
    /** 页码栏的第一个数: 当前页 (下一页为其加一) */
    public static int currentPage;
    /** 页码栏的第二个数: 总页数 */
    public static int pageCount;
}
