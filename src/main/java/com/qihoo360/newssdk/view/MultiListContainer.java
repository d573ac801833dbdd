/*
 * Lays template cards out in a grid of at most five rows, each a horizontal LinearLayout, stacked
 * vertically. Data and column count can be replaced at any time, but the grid is rebuilt only by
 * the constructor and notifyDataChange.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.List;

public class MultiListContainer extends LinearLayout {

    private List<TemplateBase> mDatas;
    private int mColumNum;				//列数
    private int mScreenWidth;
    private int mCenterDividerWidth;

    /**
     * Rows beyond this limit are never built, so at most 5 × mColumNum templates appear.
     */
    private final static int mMaxLine = 5;

    public MultiListContainer(Context context, List<TemplateBase> data, int columNum, int divideWidth) {
        super(context);
        mDatas = data;
        mColumNum = columNum;
        setOrientation(LinearLayout.VERTICAL);
        mScreenWidth = DensityUtil.getScreenWidth(getContext());
        mCenterDividerWidth = divideWidth;
        buildContainer();
    }

    public void setData(List<TemplateBase> data) {
        mDatas = data;
    }

    public void setColumNum(int num) {
        mColumNum = num;
    }

    public void notifyDataChange() {
        buildContainer();
    }

    private void buildContainer() {
        if (mDatas == null) {
            return;
        }
        removeAllViews();
        // Before layout, the data list itself loses any template that has no card class.
        ContainerFactory.correctCheck(mDatas);
        int line = 0;
        LinearLayout row = null;
        for (int i = 0; i < mDatas.size(); i++) {
            // A new row starts at each multiple of the column count, and the loop stops once five
            // rows exist.
            if (i % mColumNum == 0) {
                if (line >= mMaxLine) {
                    break;
                }
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                addView(row);
                line += 1;
            }
            TemplateBase item = mDatas.get(i);
            ContainerBase card = ContainerFactory.build(getContext(), item);
            if (card == null) {
                // A card that cannot be built leaves a gap: its slot and the divider after it are
                // skipped, while later items keep their index-based columns.
                continue;
            }
            LayoutParams cardLayoutParams = (LayoutParams) card.getLayoutParams();
            if (cardLayoutParams == null) {
                cardLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            //计算每个Item宽度
            cardLayoutParams.width = (mScreenWidth - (mColumNum - 1) * mCenterDividerWidth) / (mColumNum);
            row.addView(card, cardLayoutParams);
            // A divider follows every card except one in a row's last column.
            if (i % mColumNum != mColumNum - 1) {
                View divider = new View(getContext());
                row.addView(divider, new LayoutParams(mCenterDividerWidth, 10));
            }
        }
    }
}
