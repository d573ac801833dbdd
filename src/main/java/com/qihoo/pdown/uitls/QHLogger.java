/*
 * Thin static front for a java.util.logging logger named "pdown", with one method per level; what
 * is printed follows that logger's configured level and handlers.
 */
package com.qihoo.pdown.uitls;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * pdown 的日志。调用方先判断 Base.openlog 再记录。
 */
public class QHLogger {
    private static final Logger sLogger = Logger.getLogger("pdown");

    public static void info(String msg) {
        sLogger.log(Level.INFO, msg);
    }

    public static void warning(String msg) {
        sLogger.log(Level.WARNING, msg);
    }

    public static void severe(String msg) {
        sLogger.log(Level.SEVERE, msg);
    }
}
