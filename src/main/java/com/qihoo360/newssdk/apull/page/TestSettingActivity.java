package com.qihoo360.newssdk.apull.page;

/**
 * 测试设置：广告演示数据的开关。值留在进程内（DEMODATA），ApullTemplateFactory 解析广告时读取，
 * 为 1、2、3 时用对应的演示数据代替服务端返回，为 null（关闭）时用服务端数据。
 */
public class TestSettingActivity {

    public enum DEMODATA {
        /** 视频广告演示数据：null 关闭，1~3 选一份演示数据 */
        mv_video_demo;

        private Integer value;

        public Integer getValue() {
            return value;
        }
    }
}
