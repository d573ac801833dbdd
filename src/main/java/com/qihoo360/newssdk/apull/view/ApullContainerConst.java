/*
 * Numeric container type codes; templates carry one as their type, and ApullContainerDefine maps
 * most of these codes to container class names.
 */
package com.qihoo360.newssdk.apull.view;

public class ApullContainerConst {

    static public final int TYPE_GAME_MV_501 = 501;
    static public final int TYPE_GAME_MV_502 = 502;
    static public final int TYPE_GAME_MV_601 = 601;
    static public final int TYPE_GAME_MV_602 = 602;
    static public final int TYPE_GAME_MV_603 = 603;
    static public final int TYPE_GAME_MV_605 = 605;
    static public final int TYPE_GAME_MV_606 = 606;
    static public final int TYPE_GAME_MV_607 = 607;
    static public final int TYPE_GAME_MV_608 = 608;
    static public final int TYPE_GAME_MV_609 = 609;
    static public final int TYPE_GAME_MV_610 = 610;
}
