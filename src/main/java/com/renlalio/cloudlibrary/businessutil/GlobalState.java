/*
 * Holds two mutable statics that home-page code reads and writes directly; there is no
 * synchronization and no reset.
 */
package com.renlalio.cloudlibrary.businessutil;

/**
 * 首页状态: the page shown, and whether its scroll views leave touches to their children.
 */
public class GlobalState {
    public static int currentPage;
    public static boolean interceptDisabled;
}
