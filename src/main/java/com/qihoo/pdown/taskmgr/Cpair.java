/*
 * A plain holder; both fields stay null until they are assigned.
 */
package com.qihoo.pdown.taskmgr;

/** HTTP 头的一个字段：名与值 */
public class Cpair {
    public String Key;
    public String Value;
}
