package com.qihoo.pdown.taskmgr;

/** uTP 报文类型，序号写在 type_version 的高 4 位 */
public enum eutp_st {
    ST_DATA,
    ST_FIN,
    ST_STATE,
    ST_RESET,
    ST_SYN
}
