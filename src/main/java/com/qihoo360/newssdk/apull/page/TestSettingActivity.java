package com.qihoo360.newssdk.apull.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 测试设置页：选择广告演示数据。选中的值留在进程内（DEMODATA），ApullTemplateFactory 解析广告时读取，
 * 为 1、2、3 时用对应的演示数据代替服务端返回，“关闭”（null）时用服务端数据。
 */
public class TestSettingActivity extends Activity {

    public enum DEMODATA {
        /** 视频广告演示数据：null 关闭，1~3 选一份演示数据 */
        mv_video_demo("视频广告演示数据", new Integer[]{null, 1, 2, 3});

        private final String title;
        private final Integer[] options;
        private volatile Integer value;

        DEMODATA(String title, Integer[] options) {
            this.title = title;
            this.options = options;
        }

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = DensityUtil.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        for (final DEMODATA item : DEMODATA.values()) {
            TextView title = new TextView(this);
            title.setText(item.title);
            title.setTextSize(16);
            root.addView(title);

            RadioGroup group = new RadioGroup(this);
            group.setOrientation(RadioGroup.HORIZONTAL);
            for (int i = 0; i < item.options.length; i++) {
                final Integer option = item.options[i];
                RadioButton button = new RadioButton(this);
                button.setId(i + 1);
                button.setText(option == null ? "关闭" : String.valueOf(option));
                group.addView(button);
                if (option == null ? item.getValue() == null : option.equals(item.getValue())) {
                    button.setChecked(true);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setValue(option);
                    }
                });
            }
            root.addView(group);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }
}
