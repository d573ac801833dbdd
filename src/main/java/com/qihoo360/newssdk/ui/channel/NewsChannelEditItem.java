/*
 * A channel tile that shows the channel name, a close icon and a red "updated" dot. Its look
 * follows one of four item states, picked from the group's NORMAL/EDIT state and the tile's
 * editable flag; each state sets the close icon visibility, the text colour and the dot. initTheme
 * stores the themed text colour in mTextColor so state changes can restore it. setIsPresent
 * applies a highlight colour, but only while in a normal state, and the next state change repaints
 * the text.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;

/**
 * Single's extending LinearLayout
 * Every object has more than one ItemState
 *
 *
 */
public class NewsChannelEditItem extends LinearLayout {
	
	public enum ItemState {
		ITEMNORMAL,  // 正常状态
		ITEMEDIT,    // 可编辑状态
		UNITEMNORMAL,// 不可编辑项的正常状态
		UNITEMEDIT   // 不可编辑项的编辑状态
	}
	
	private Context mContext;
	private boolean mCouldEdit = true;
	private TextView mTextView;
	private ImageView mCloseBtn;
	private ImageView mRedDot;
	private ItemState mState = ItemState.ITEMNORMAL;
	private TemplateChannel mChannel;
	private int mTheme;
	/**
	 * Restored by state changes. When the theme array can't be loaded, initTheme paints the text
	 * #1f1f1f without changing this field, so a later state change shows this default.
	 */
	private int mTextColor = 0xFF4D4D4D;
	/**
	 * Kept so the normal state can bring the dot back after the edit state has hidden it.
	 */
	private boolean mRedDotShowing;

	public NewsChannelEditItem(Context context) {
		super(context);
		mContext = context;
		initView();
	}


	public NewsChannelEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.newssdk_news_channel_edit_item, this);
		mTextView = (TextView) findViewById(R.id.category_textview);
		mCloseBtn = (ImageView) findViewById(R.id.category_close);
		mRedDot  = (ImageView) findViewById(R.id.iv_channel_reddot);

	}

	/**
	 * 加载insets配置换肤
	 * @param theme  主题样式数组的资源id
	 */
	public void initTheme(int theme) {
		// Stored because setIsPresent reads the same array again later to get the highlight
		// colour.
		this.mTheme = theme;

		TypedArray a = null;
		try {
			a = mContext.getResources().obtainTypedArray(mTheme);
		} catch (Exception e) {
			a = null;
		}

		if (a == null) {
			// 找不到样式表不换肤。

			// 字体颜色：#1f1f1f
			mTextView.setTextColor(0xff1f1f1f);
			return;
		}

		int fontColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color, 0xff1f1f1f);
		Drawable itemBackDrawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_bg);
		Drawable closeBtnDrawable = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_close);

		a.recycle();

		// 设置item背景
		mTextView.setBackgroundDrawable(itemBackDrawable);
		// 设置图标
		mCloseBtn.setImageDrawable(closeBtnDrawable);
		// 存储字体颜色
		this.mTextColor  = fontColor;
		// 设置字体颜色
		mTextView.setTextColor(fontColor);
	}
	
	/**
	 * 返回文字
	 * @return
	 */
	public String getText() {
		return mTextView.getText().toString();
	}

	/**
	 * 设置频道
	 * @param channel
     */
	public void setChannel(TemplateChannel channel) {
		// A null channel is stored but leaves the current text as it is.
		mChannel = channel;
		if (mChannel != null) {
			mTextView.setText(mChannel.name);
		}
	}

	/**
	 * 返回上一次保存频道
	 * @return
     */
	public TemplateChannel getChannel() {
		return mChannel;
	}

	/**
	 * 是否显示小红点
	 * @param showing
     */
	public void showRedDot(boolean showing) {
		mRedDotShowing = showing;
		if (showing) {
			mRedDot.setVisibility(View.VISIBLE);
		} else {
			mRedDot.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否显示红点
	 */
	public boolean redDotShowing() {
		return mRedDotShowing;
	}

	/**
	 * 将动画关闭
	 */
	@Override
	public void clearAnimation() {
		Animation animation = getAnimation();
		if (animation != null) {
			animation.reset();
		}
		super.clearAnimation();
	}

	/**
	 * 设置该子view是否可编辑
	 * @param couldEdit
	 */
	public void setCoundEdit(boolean couldEdit) {
		mCouldEdit = couldEdit;
	}

	/**
	 * 返回该子view的可编辑的值
	 * @return
	 */
	public boolean getCoundEdit() {
		return mCouldEdit;
	}

	/**
	 * 更改频道编辑的COLOR样式。
	 * @param isPresent
     */
	public void setIsPresent(boolean isPresent) {
		// false does nothing, so clearing the highlight depends on a later state change repainting
		// the text colour.
		if (isPresent) {
			switch(mState) {
				case ITEMNORMAL:
				case UNITEMNORMAL:
					TypedArray a = null;
					try {
						a = mContext.getResources().obtainTypedArray(mTheme);
					} catch (Exception e) {
						a = null;
					}

					if (a == null) {
						// 找不到样式表不换肤。
						mTextView.setTextColor(Color.parseColor("#009900"));
						return;
					}

					// The highlight falls back to 0xFF009900 when the theme has no select colour,
					// the same green as the unthemed path.
					int textColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color_select, 0xFF009900);

					a.recycle();

					mTextView.setTextColor(textColor);
					break;
				default:break;
			}
		}
	}

	/**
	 * 根据分组状态切换子项状态
	 */
	public void setItemState(NewsChannelEditGroup.State ngState) {
		// NORMAL maps to ITEMNORMAL or UNITEMNORMAL, and EDIT maps to ITEMEDIT or UNITEMEDIT,
		// depending on the editable flag.
		switch(ngState) {
			case NORMAL:
				if (mCouldEdit) {
					setItemState(ItemState.ITEMNORMAL);
				} else {
					setItemState(ItemState.UNITEMNORMAL);
				}
				break;
			case EDIT:
				if (mCouldEdit) {
					setItemState(ItemState.ITEMEDIT);
				} else {
					setItemState(ItemState.UNITEMEDIT);
				}
				break;
			default:break;
		}
	}
	
	private void setItemState(ItemState itemState) {
		// Because mState starts as ITEMNORMAL, an editable item that is first set to NORMAL runs
		// no handler and keeps its inflated look.
		if (mState != itemState) {
			mState = itemState;
			handleStateChanged();
		}
	}
	
	private void handleStateChanged() {
		switch(mState) {
			case ITEMNORMAL:
				handleItemStateNormal();
				break;
			case UNITEMNORMAL:
				handleItemStateUnNormal();
				break;
			case ITEMEDIT:
				handleItemStateEdit();
				break;
			case UNITEMEDIT:
				handleItemStateUnEdit();
				break;
			default:break;
		}
	}

	private void handleItemStateNormal() {
		mCloseBtn.setVisibility(GONE);
		// 将字体颜色恢复过来
		mTextView.setTextColor(mTextColor);

		// The dot is only shown here, never hidden, so a dot hidden by showRedDot(false) stays
		// hidden.
		if(mRedDotShowing){
			mRedDot.setVisibility(VISIBLE);
		}
	}
	
	private void handleItemStateEdit() {
		mCloseBtn.setVisibility(VISIBLE);
		mTextView.setTextColor(mTextColor);

		mRedDot.setVisibility(GONE);

		mRedDot.setVisibility(GONE);
	}
	
	private void handleItemStateUnNormal() {
		// The red dot is left as it is in this state.
		mCloseBtn.setVisibility(GONE);
		mTextView.setTextColor(mTextColor);
	}

	private void handleItemStateUnEdit() {
		mCloseBtn.setVisibility(GONE);
		// Non-editable items are greyed out while the group is editing.
		mTextView.setTextColor(Color.parseColor("#b2b2b2"));
	}
}
