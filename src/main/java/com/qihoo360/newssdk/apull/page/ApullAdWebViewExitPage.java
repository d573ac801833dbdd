/*
 * Subclass that adds nothing; all behaviour comes from ApullAdWebViewPage.
 */
package com.qihoo360.newssdk.apull.page;

public class ApullAdWebViewExitPage extends ApullAdWebViewPage {
}
