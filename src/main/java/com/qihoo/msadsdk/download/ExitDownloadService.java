package com.qihoo.msadsdk.download;

/**
 * 退屏进程（MainService 所在进程）里的下载服务，与 DownloadService 相同
 */
public class ExitDownloadService extends DownloadService {
}
