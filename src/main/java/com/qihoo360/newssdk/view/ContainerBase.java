/*
 * Base class for feed cards: a vertical LinearLayout that takes its template, derives a theme from
 * the template's root scene, builds and fills itself through abstract hooks, and subscribes to
 * theme and global-setting changes. Subclasses supply initView, updateView, onThemeChanged,
 * onImageEnableChange and getTemplate. The base handles the optional area title at the top and
 * forwards no-image mode changes. It also holds the host listener and the list position set from
 * outside. Most lifecycle and force-notify callbacks are empty defaults for subclasses to
 * override.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

public abstract class ContainerBase extends LinearLayout implements GlobalControlInterface, ThemeChangeInterface, ViewControlInterface {

    /**
     * Area title row, inflated for the first non-empty title and then reused.
     */
    private View mAreaV;
    private TextView mAreaTitle;
    public int sceneTheme;
    protected int sceneThemeId;

    public ContainerBase(Context context) {
        super(context);
    }

    public ContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerBase(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerBase(Context context, TemplateBase templateBase) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        // Theme id and style resource come from the root scene and subscene, not from the card's
        // own scene.
        sceneThemeId = ThemeManager.getThemeIdWithScene(templateBase.rootScene, templateBase.rootSubscene);
        sceneTheme = ThemeManager.getThemeRStyleWithScene(templateBase.rootScene, templateBase.rootSubscene);
        // On the news, video and app info pages the transparent themes are replaced by the default
        // one. For example, a card on the news info page whose root scene maps to
        // THEME_ID_TRANSPARENT ends with THEME_ID_DEFAULT and THEME_R_STYLE_DEFAULT.
        if (templateBase.scene == NewsSDK.getNewsInfoPageScene()
                || templateBase.scene == NewsSDK.getVideoInfoPageScene()
                || templateBase.scene == NewsSDK.getAppInfoPageScene()) {
            if (sceneThemeId == ThemeManager.THEME_ID_TRANSPARENT || sceneThemeId == ThemeManager.THEME_ID_TRANSPARENT_BLUE) {
                sceneThemeId = ThemeManager.THEME_ID_DEFAULT;
                sceneTheme = ThemeManager.THEME_R_STYLE_DEFAULT;
            }
        }

        // initView and updateView run inside this constructor, before a subclass's own field
        // initializers and constructor body, so their implementations cannot rely on those.
        initView(templateBase);
        updateView(templateBase, true);
        // rootScene, rootSubscene and uniqueid form the registration key, so a theme change for
        // that scene reaches this card through onThemeChanged(int, int).
        ThemeManager.registerSceneThemeChangeByUniqueid(templateBase.rootScene
                , templateBase.rootSubscene, templateBase.uniqueid, this);

        // 开关设置改变通知
        GlobalControlManager.registerGlobalChangeByUniqueid(templateBase.rootScene,
                templateBase.rootSubscene, templateBase.uniqueid, this);
    }

    /**
     * 初始化界面
     *
     * @param templateBase 视图数据
     */
    public abstract void initView(TemplateBase templateBase);

    /**
     * 更新视图内容
     *
     * @param newData 更新的视图数据
     */
    protected abstract void updateView(TemplateBase newData);

    public void updateView(TemplateBase newData, boolean needCheckTitle) {
        // When needCheckTitle is false, the area title is left exactly as it was.
        if (needCheckTitle) {
            checkAreaTitle(newData);
        }
        updateView(newData);
    }

    /**
     * 主题更新
     */
    public abstract void onThemeChanged();

    @Override
    public void onThemeChanged(int theme, int rstyle) {
        sceneThemeId = theme;
        sceneTheme = rstyle;
        // The constructor's transparent-to-default override is applied again here, this time
        // through getTemplate(), which therefore must return a template when a theme change
        // arrives.
        if (getTemplate().scene == NewsSDK.getNewsInfoPageScene()
                || getTemplate().scene == NewsSDK.getVideoInfoPageScene()
                || getTemplate().scene == NewsSDK.getAppInfoPageScene()) {
            if (sceneThemeId == ThemeManager.THEME_ID_TRANSPARENT || sceneThemeId == ThemeManager.THEME_ID_TRANSPARENT_BLUE) {
                sceneThemeId = ThemeManager.THEME_ID_DEFAULT;
                sceneTheme = ThemeManager.THEME_R_STYLE_DEFAULT;
            }
        }
        onThemeChanged();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean focus) {
    }

    public abstract void onImageEnableChange(boolean enable);

    @Override
    public void forceHideIgnoreButtonNotify(boolean hide) {
    }

    @Override
    public void forceShowOnTopNotify(boolean on) {
    }

    @Override
    public void forceJumpVideoDetailNotify(boolean jump) {
    }

    @Override
    public void forceShowFullscreenNotify(boolean show) {
    }

    @Override
    public void enableNoImageModeNotify(boolean enable) {
        // No-image mode changes arrive through the global-control registration and are handed to
        // the subclass hook.
        onImageEnableChange(enable);
    }

    public void checkAreaTitle(TemplateBase newData) {
        // A null template leaves the title row in its current state.
        if (newData == null) {
            return;
        }
        if (!TextUtils.isEmpty(newData.areaTitle)) {
            if (mAreaV == null) {
                mAreaV = View.inflate(getContext(), R.layout.newssdk_view_areatitle, null);
                mAreaTitle = (TextView) mAreaV.findViewById(R.id.newssdk_areatitle);
            }
            try {
                // The row is inserted only while it has no parent, so repeated updates never add
                // it twice. A failure in addView is only logged, and the text is still set.
                if (mAreaV.getParent() == null) {
                    addView(mAreaV, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAreaTitle.setText(newData.areaTitle);
            mAreaV.setVisibility(VISIBLE);
        } else {
            // An empty title hides the row but keeps it attached for later reuse.
            if (mAreaV != null) {
                mAreaV.setVisibility(GONE);
            }
        }
    }

    private INewsContentContainer mContentListener;
    private int mSelfPosition = -1;

    /**
     * 宿主接收卡片上的用户操作
     */
    public void setListener(INewsContentContainer listener) {
        mContentListener = listener;
    }

    public INewsContentContainer getListener() {
        return mContentListener;
    }

    /**
     * 卡片在列表中的位置，由列表的 adapter 在绑定时设置；未设置时为 -1
     */
    public void setSelfPosition(int position) {
        mSelfPosition = position;
    }

    public int getSelfPosition() {
        return mSelfPosition;
    }

    public int getSceneTheme() {
        return sceneTheme;
    }

    /**
     * 每个自定义控件必须包含Template属性
     */
    public abstract TemplateBase getTemplate();
}
