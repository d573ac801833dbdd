package com.qihoo.pdown.taskmgr;

/** 任务的种子状态：未知、P2P 获得、断点恢复时从 .trt 文件读出 */
public enum TorrentStatus {
    TORRENT_STATUS_UNKNOWN,
    TORRENT_STATUS_EXIST_P2P,
    TORRENT_STATUS_EXIST_RESUME
}
