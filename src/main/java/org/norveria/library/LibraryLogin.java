package org.norveria.library;

/**
 * 图书馆的登录状态: 登录页 (LoginLibraryWebPage) 与当前借阅页 (CurrentBorrowWebPage) 写入,
 * 退出登录 (LibraryBgTask.logout) 清除
 */
public class LibraryLogin {

    /** 是否已登录图书馆 */
    public static boolean loggedIn = false;
    /** 读者姓名 */
    public static String readerName;
    /** 读者证号 */
    public static String studentNumber;
    /** 读者密码 */
    public static String readerPassword;
    /** 累计借阅册数 */
    public static String borrowCount;
    /** 当前借阅, 如 "3册次" */
    public static String currentBorrowCount;
}
