/*
 * Shows a screen where the user edits news channel subscriptions in two grids: subscribed channels
 * in the edit group and optional channels in the unedit group. onCreate loads both lists from
 * NewsChannelManager and reads, from the intent extras, the list of channels the caller was
 * showing and the index of the one on screen. Tapping an item moves it between the groups with
 * animations. Leaving edit mode runs handleFinishEdit, which matches the group's names against the
 * lists, saves states and positions, and reloads the lists. mHasEdit records whether the saved
 * order differs from the caller's list, and onBackPressed uses it to tell the scene which channel
 * to show.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.channel.NewsChannelInfo;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditGroup;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditGroup.State;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditItem;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditViewHelper;
import com.qihoo360.newssdk.video.net.Logger;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelEditorPage extends Activity implements View.OnClickListener, ThemeChangeInterface,
		NewsChannelEditGroup.StateChangeListener, NewsChannelEditGroup.WichClickListener,
		NewsChannelEditViewHelper.CloseDragViewListener {
	/**
	 * Minimum gap in milliseconds between two item taps that isClickTooFast will accept.
	 */
	private static final int mClickInterval = 500;
	private static final String TAG = "NewsChannelEditActivity";
	/**
	 * Index into the caller's channel list of the channel that was on screen; read as an int that
	 * defaults to 0.
	 */
	public static final String EXTRA_KEY_NEWS_POTRAL_PRESENT_CHANNEL = "news_portal_present_channel";
	/**
	 * JSON form of the caller's channel list, parsed by TemplateChannel.jsonToList into
	 * mPresentShowChannelList.
	 */
	public static final String EXTRA_KEY_NEWS_POTRAL_CHANNEL_LIST = "news_portal_present_channel_list";
	private NewsChannelEditGroup mChannelGroupEdit; // 已编辑的频道
	private NewsChannelEditGroup mChannelGroupUnedit; // 未编辑的频道
	private List<TemplateChannel> mPresentShowChannelList = null; // 打开activity时的channel
	private List<NewsChannelInfo> mShowChannelList = null; // 用户已订阅的channel
	private List<NewsChannelInfo> mOptionalChannelList = null; // 可选的channel

	private TextView mChannelTip;
	private TextView mChannelEditBtn;
	private TextView mMyChannel;
	private TextView mChannelMore;
	private ImageView mIvPageClose;
	private View mChannelCloseBtn;
	private NewsChannelEditViewHelper mChannelViewHelper;

	/**
	 * Mirrors the edit group's state; the edit button toggles it and stateIsChanged resyncs it.
	 */
	private boolean mIsEditing = false;
	/**
	 * Uptime of the last tap that isClickTooFast accepted; rejected taps leave it unchanged.
	 */
	private long mLastClick = 0;
	private SceneCommData sceneCommData;
	private ViewGroup mRootView;

	// 记录进入频道页时,处于展示状态的频道
	private String mWhichIsPresentChannelName;
	// 记录最新添加的频道
	private String mLastAddChannelName;

	/**
	 * True when the subscribed order differs from mPresentShowChannelList; onBackPressed only
	 * notifies the scene when it is set.
	 */
	private boolean mHasEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(getIntent());
		// Scene settings may force the window over the lock screen and fullscreen; the flags are
		// set on the window attributes before the layout is inflated.
		if (sceneCommData != null
				&& GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene, sceneCommData.subscene)) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		if (sceneCommData != null
				&& GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene, sceneCommData.subscene)) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		setContentView(R.layout.newssdk_page_channel_editor);

		mRootView = (ViewGroup) findViewById(R.id.rl_root);

		// Stays 0 when the intent has no extras; mPresentShowChannelList then stays null.
		int presentIndex = 0;
		Intent receivedIntent = getIntent();
		Bundle extras = ActivityParamUtil.getExtrasWithIntent(receivedIntent);
		if (extras != null) {
			presentIndex = extras.getInt(EXTRA_KEY_NEWS_POTRAL_PRESENT_CHANNEL, 0);
			String jsonChannelList = extras.getString(EXTRA_KEY_NEWS_POTRAL_CHANNEL_LIST);
			mPresentShowChannelList = TemplateChannel.jsonToList(jsonChannelList);
		}

		mIvPageClose = (ImageView) findViewById(R.id.iv_page_close);
		mChannelGroupEdit = (NewsChannelEditGroup) findViewById(R.id.news_channel_edit_channelGroupEdit);
		mChannelGroupUnedit = (NewsChannelEditGroup) findViewById(R.id.news_channel_edit_channelGroupUnedit);
		mChannelTip = (TextView) findViewById(R.id.news_channel_edit_textview_tip);
		mChannelEditBtn = (TextView) findViewById(R.id.news_channel_edit_textview_edit);
		mMyChannel = (TextView) findViewById(R.id.tv_my_channel);
		mChannelMore = (TextView) findViewById(R.id.news_channel_edit_textview_morechannel);
		mChannelCloseBtn = findViewById(R.id.news_channel_edit_imageview_closebtn);

		// Falls back to the default style when there is no scene data; the helper and both groups
		// are themed from the same scene.
		int themeRStyle = ThemeManager.THEME_R_STYLE_DEFAULT;
		if (sceneCommData != null) {
			themeRStyle = ThemeManager.getThemeRStyleWithScene(sceneCommData.scene, sceneCommData.subscene);
		}
		mChannelViewHelper = new NewsChannelEditViewHelper(this, this, themeRStyle);

		//已编辑的频道
		mChannelGroupEdit.setConfig(this, true, mChannelViewHelper, this);
		if (sceneCommData != null) {
			mChannelGroupEdit.initTheme(ThemeManager.getThemeRStyleWithScene(sceneCommData.scene, sceneCommData.subscene));
		}
		
		mShowChannelList = NewsChannelManager.getInstance().getShowChannelInfoList(this,true);
		
		if (mShowChannelList != null && mShowChannelList.size() > 0) {
			mChannelGroupEdit.addItemNames(mShowChannelList, 0);
		}
		
		//未编辑的频道
		mChannelGroupUnedit.setConfig(this, false, null, null);
		if (sceneCommData != null) {
			mChannelGroupUnedit.initTheme(ThemeManager.getThemeRStyleWithScene(sceneCommData.scene, sceneCommData.subscene));
		}
		
		mOptionalChannelList = NewsChannelManager.getInstance().getOptionalChannelInfoList(this);
		if (mOptionalChannelList != null && mOptionalChannelList.size() > 0) {
			mChannelGroupUnedit.addItemNames(mOptionalChannelList, -1);
		}
		mChannelEditBtn.setOnClickListener(this);
		mChannelCloseBtn.setOnClickListener(this);

		// 处理展示频道
		if (mPresentShowChannelList != null && presentIndex < mPresentShowChannelList.size()) {
			mWhichIsPresentChannelName = mPresentShowChannelList.get(presentIndex).name;
			NewsChannelInfo info = getInfoByName(mWhichIsPresentChannelName);
			if (info != null && info.mUserState != 2) {// 判断退出页面之前处于招待的频道是否在频道列表里
				// indexOf returns -1 when the channel was found in the optional list, and then the
				// first item is marked instead.
				int showIndex = mShowChannelList.indexOf(info);
				showIndex = showIndex < 0 ? 0 : showIndex;
				mChannelGroupEdit.setPresentChannel(showIndex);
			}
		}

		// 判断是否需要记录排位的变化
		if (!compareWithPresentListIsSame(mShowChannelList)) {
			mHasEdit = true;
		} else {
			mHasEdit = false;
		}
		updateTheme();
		if (sceneCommData != null) {
			// The page's hashCode string is the unique id under which it is registered for theme
			// change callbacks.
			ThemeManager.registerSceneThemeChangeByUniqueidInDetail(sceneCommData.scene, sceneCommData.subscene,
					"" + hashCode(), this);
		}
	}

	@Override
	public void onBackPressed() {

		// The scene jumps to the most recently added channel if there is one, otherwise to the
		// channel that was on screen at entry. If that channel is unknown or removed (state 2), a
		// null channel is passed.
		if (mHasEdit) {// 排位有变化
			String showChannelName = mWhichIsPresentChannelName;
			if (!TextUtils.isEmpty(mLastAddChannelName)) {
				showChannelName = mLastAddChannelName;
			}
			NewsChannelInfo info = getInfoByName(showChannelName);
			if (info == null || info.mUserState == 2) {// 判断退出页面之前处于招待的频道是否还在频道列表里
				if (sceneCommData != null) {
					SceneStatusSync.jumpToChannelInner(sceneCommData.scene, sceneCommData.subscene, null);
				}
			} else {
				if (sceneCommData != null) {
					SceneStatusSync.jumpToChannelInner(sceneCommData.scene, sceneCommData.subscene,
							info.mTemplateChannel.c);
				}
			}
		}
		// super.onBackPressed finishes the activity, so it is skipped when finishing is already
		// under way.
		if(!isFinishing()){
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.news_channel_edit_textview_edit) {
			// Leaving edit mode through this button is what persists the new order, via
			// handleFinishEdit.
			mIsEditing = !mIsEditing;
			if (mIsEditing) {
				mChannelGroupEdit.setState(State.EDIT);
			} else {
				mChannelGroupEdit.setState(State.NORMAL);
				handleFinishEdit();
			}
		} else if (view.getId() == R.id.news_channel_edit_imageview_closebtn) {
			onBackPressed();
		}
	}

	@Override
	public void stateIsChanged(State state) {
		// The group can change state without the edit button, so the flag is recomputed here to
		// keep the next button press toggling the right way.
		mIsEditing = (state == State.EDIT);
		switch (state) {
		case NORMAL: {
			mChannelEditBtn.setText(getResources().getString(R.string.news_channel_edit_edit));
			mChannelTip.setVisibility(View.INVISIBLE);
		}
			break;
		case EDIT: {
			mChannelEditBtn.setText(getResources().getString(R.string.news_channel_edit_finish));
			mChannelTip.setVisibility(View.VISIBLE);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onWhichClick(int position, View view, ViewGroup viewGroupContainsThisView) {
		// A tap within 500 ms of the last accepted one is dropped, which keeps a second move from
		// starting during a running animation.
		if (isClickTooFast()) {
			return;
		}
		State state = mChannelGroupEdit.getState();
		NewsChannelInfo info = null;
		// The channel is looked up by the item's label; info stays null when the view is not an
		// edit item or the name is in neither list.
		if (view instanceof NewsChannelEditItem) {
			info = getInfoByName(((NewsChannelEditItem) view).getText());
		}

		if (viewGroupContainsThisView.getId() == R.id.news_channel_edit_channelGroupEdit) {
			// In normal state a tap clears the item's red dot, asks the scene to open that channel
			// and closes the page without going through handleFinishEdit.
			if (state == State.NORMAL) {// 正常状态点击item,跳转到news内部页面(widget展示的LISTVIEW)
				if (info == null) {
					return;
				}
				if (view instanceof NewsChannelEditItem) {
					NewsChannelEditItem item = (NewsChannelEditItem) view;
					if (item.redDotShowing()) {
						NewsChannelManager.getInstance().channelRedDotClicked(item.getChannel());
						item.showRedDot(false);
					}
				}

				if (sceneCommData != null) {
					SceneStatusSync.jumpToChannelInner(sceneCommData.scene, sceneCommData.subscene,
							info.mTemplateChannel.c);
				}
				finish();
			} else {// 编辑状态点击,判断是否可以编辑,可以则移到未编辑的频道
				// In edit state only items that report getCoundEdit move down; the report names
				// the removed channel.
				if (view instanceof NewsChannelEditItem && ((NewsChannelEditItem) view).getCoundEdit()) {

					dragViewDown(position, view, viewGroupContainsThisView);

					if (sceneCommData != null) {
						String channel = ReportMessageMaker.removeChannel(info.mTemplateChannel.c);
						ReportManager.reportNewsNormalClickBySceneCo(ChannelEditorPage.this, sceneCommData, channel,
								null);
					}
				}
			}
		} else if (viewGroupContainsThisView.getId() == R.id.news_channel_edit_channelGroupUnedit) {
			// Optional items move up in either state. In normal state no finish press will follow,
			// so handleFinishEdit saves the change at once.
			if (view instanceof NewsChannelEditItem && ((NewsChannelEditItem) view).getCoundEdit()) {
				dragViewUp(position, view, viewGroupContainsThisView);

				if (sceneCommData != null) {
					String channel = ReportMessageMaker.addChannel(info.mTemplateChannel.c);
					ReportManager.reportNewsNormalClickBySceneCo(ChannelEditorPage.this, sceneCommData, channel, null);
				}
			}
			if (state == State.NORMAL) {
				handleFinishEdit();
			}
		}
	}

	/**
	 * 动画结束时清除动画
	 */
	@Override
	public void onAnimationEnd() {
		// Clears the group and the "more channels" label that the uneditGroupAnim methods animate
		// together.
		mChannelGroupUnedit.clearAnimation();

		mChannelMore.clearAnimation();
	}

	/**
	 * 处理向下拖动
	 */
	private void dragViewDown(int position, View view, ViewGroup viewGroupContainsThisView) {

		// The item leaves the subscribed group and is inserted first in the optional group; the
		// helper then animates toward the optional group's child at index 1.
		mChannelViewHelper.showDragView(viewGroupContainsThisView, view, 0, 0);
		mChannelGroupEdit.removeViewWithAnim(view);
		mChannelGroupUnedit.addViewWithAnim(view, 0);

		if (NewsChannelEditViewHelper.checkApi()) {
			View lastView = mChannelGroupEdit.getChildAt(mChannelGroupEdit.getChildCount() - 1);

			int toX = 0;
			int toY = 0;
			// With a four-column grid, toY stays 0 unless the remaining count is a multiple of 4
			// or the last child is tagged "add". For example, 8 remaining gives toY of minus one
			// row height, while 7 with no "add" tag leaves it 0.
			if (mChannelGroupEdit.getChildCount() % 4 != 0
					&& (lastView == null || TextUtils.isEmpty((String) lastView.getTag()) || !lastView.getTag().equals(
							"add"))) {

			} else {
				toY = -mChannelGroupEdit.getChildHeightWithPadding();
			}
			mChannelViewHelper.dragViewAnim(view, mChannelGroupUnedit.getChildAt(1), mChannelGroupEdit,
					mChannelGroupUnedit, toX, toY);

			uneditGroupAnimDown();
		} else {
			// Without the animation API the moved view is simply shown in its new place.
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 处理向上拖动
	 */
	private void dragViewUp(int position, View view, ViewGroup viewGroupContainsThisView) {
		mChannelViewHelper.showDragView(viewGroupContainsThisView, view, 0, 0);
		mChannelGroupUnedit.removeViewWithAnim(view);
		mChannelGroupEdit.addViewWithAnim(view);

		if (NewsChannelEditViewHelper.checkApi()) {
			int toX = 0;
			int toY = 0;
			// Count minus 2 indexes the child before the appended one. Four per row means 5
			// children (3 % 4 == 3) wrap to the next row: one row down and three columns left.
			// With 6 children (4 % 4 == 0) the target moves one column right.
			if (mChannelGroupEdit.getChildCount() - 2 >= 0) {
				if ((mChannelGroupEdit.getChildCount() - 2) % 4 == 3) {
					toY = mChannelGroupEdit.getChildHeightWithPadding();
					toX = -mChannelGroupEdit.getChildWidthWithPadding() * 3;
				} else {
					toX = mChannelGroupEdit.getChildWidthWithPadding();
				}
			}

			mChannelViewHelper.dragViewAnim(view, mChannelGroupEdit.getChildAt(mChannelGroupEdit.getChildCount() - 2),
					mChannelGroupUnedit, mChannelGroupEdit, toX, toY);

			uneditGroupAnimUp();
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * viewGroup_uneditGroup向上移动动画
	 */
	private void uneditGroupAnimDown() {
		View lastView = mChannelGroupEdit.getChildAt(mChannelGroupEdit.getChildCount() - 1);
		// When the subscribed count is a multiple of 4, the optional group and label start one row
		// lower and slide into place over 500 ms.
		if (mChannelGroupEdit.getChildCount() % 4 == 0) {// 增加一行 动画 uneditGroup向下移动一行
			TranslateAnimation animation = new TranslateAnimation(0, 0, mChannelGroupEdit.getChildHeightWithPadding(), 0);
			animation.setDuration(500);
			mChannelGroupUnedit.startAnimation(animation);
			mChannelMore.startAnimation(animation);
		}
		// When the last child is tagged "add", the group slides up one row; if both conditions
		// hold, this startAnimation replaces the one above on the same views.
		if (lastView == null || TextUtils.isEmpty((String) lastView.getTag()) || !lastView.getTag().equals("add")) {

		} else {// 移除最后一个view 动画 uneditGroup向上移动一行
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-mChannelGroupEdit.getChildHeightWithPadding());
			animation.setDuration(500);
			mChannelGroupUnedit.startAnimation(animation);
			mChannelMore.startAnimation(animation);
		}
	}

	/**
	 * viewGroup_uneditGroup向下移动动画
	 */
	private void uneditGroupAnimUp() {
		View lastView = mChannelGroupEdit.getChildAt(mChannelGroupEdit.getChildCount() - 1);
		// A count of 1 modulo 4 means the added item opened a new row, so the optional group
		// starts one row higher and slides down into place.
		if (mChannelGroupEdit.getChildCount() % 4 == 1
				|| (!TextUtils.isEmpty((String) lastView.getTag()) && lastView.getTag().equals("add"))) {
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-mChannelGroupUnedit.getChildHeightWithPadding(), 0);
			animation.setDuration(500);
			mChannelGroupUnedit.startAnimation(animation);// 动画
			mChannelMore.startAnimation(animation);
		}
	}

	/**
	 * 处理退出编辑状态
	 */
	private void handleFinishEdit() {
		// Names in the subscribed group's current visual order; everything below follows this
		// order.
		List<String> list = mChannelGroupEdit.getStringList();
		List<NewsChannelInfo> infoUpdateList = new ArrayList<NewsChannelInfo>();
		// Marks which previously subscribed channels still appear in the group; any left unmarked
		// are saved as removed.
		boolean[] isFind = new boolean[mShowChannelList.size()];

		// Each name is looked up in the subscribed list. A match that was in state 2 is set back
		// to 1 and recorded as the last added channel.
		for (int i = 0; i < list.size(); ++i) {
			for (int j = 0; j < mShowChannelList.size(); ++j) {
				NewsChannelInfo info = mShowChannelList.get(j);
				if (list.get(i).equals(info.mTemplateChannel.name)) {
					isFind[j] = true;

					if (info.mUserState == 2) {
						info.mUserState = 1;
						mLastAddChannelName = info.mTemplateChannel.name;
					}
					infoUpdateList.add(info);
					break;
				}
			}
			// Names from the optional list become subscribed (state 1) and also count as last
			// added, so the last such name in group order wins.
			for (int k = 0; k < mOptionalChannelList.size(); ++k) {
				NewsChannelInfo info = mOptionalChannelList.get(k);
				if (list.get(i).equals(info.mTemplateChannel.name)) {
					info.mUserState = 1;
					mLastAddChannelName = info.mTemplateChannel.name;
					infoUpdateList.add(info);
					break;
				}
			}
		}

		// Channels without a stored position (0) get consecutive numbers after the stored maximum;
		// with a maximum of 10 and two new channels they get 11 and 12.
		int maxPosition = NewsChannelManager.getInstance().getMaxPosition(this);

		for (int i = 0; i < infoUpdateList.size(); ++i) {
			if (infoUpdateList.get(i).mPosition == 0) {
				maxPosition += 1;
				infoUpdateList.get(i).mPosition = maxPosition;
			}
		}

		// Dropped channels are marked 2 and saved before the updated list.
		List<NewsChannelInfo> infoRemoveList = new ArrayList<NewsChannelInfo>();
		for (int i = 0; i < isFind.length; ++i) {
			if (!isFind[i]) {
				Logger.d(TAG, "delete " + i + " name = " + mShowChannelList.get(i).mTemplateChannel.name
						+ " position = " + mShowChannelList.get(i).mPosition + " state = "
						+ mShowChannelList.get(i).mUserState);
				NewsChannelInfo info = mShowChannelList.get(i);
				info.mUserState = 2;
				infoRemoveList.add(info);
			}
		}
		// 保存末未找到在infoUpdateList中的delete状态

		NewsChannelManager.getInstance().saveUserChannels(this, infoRemoveList);

		// The positions are sorted ascending with an exchange sort and given back in visual order.
		// The set of position values stays the same, but they now follow the group order; for
		// example B at 5 and A at 3, shown as B then A, become B=3 and A=5.
		int[] posArray = new int[infoUpdateList.size()];
		for (int i = 0; i < infoUpdateList.size(); ++i) {
			posArray[i] = infoUpdateList.get(i).mPosition;
		}

		for (int i = 0; i < posArray.length - 1; ++i) {
			for (int j = i + 1; j < posArray.length; ++j) {
				if (posArray[i] > posArray[j]) {
					int tmpInt = posArray[i];
					posArray[i] = posArray[j];
					posArray[j] = tmpInt;
				}
			}
		}

		for (int i = 0; i < infoUpdateList.size(); ++i) {
			infoUpdateList.get(i).mPosition = posArray[i];
		}

		NewsChannelManager.getInstance().saveUserChannels(this, infoUpdateList);

		// Marks the entry channel again, this time by its index in the new order.
		NewsChannelInfo info = getInfoByName(mWhichIsPresentChannelName);
		if (info != null && info.mUserState != 2) {// 判断退出页面之前处于招待的频道是否在频道列表里
			int showIndex = infoUpdateList.indexOf(info);
			showIndex = showIndex < 0 ? 0 : showIndex;
			mChannelGroupEdit.setPresentChannel(showIndex);
		}

		if (!compareWithPresentListIsSame(infoUpdateList)) {
			mHasEdit = true;
		} else {
			mHasEdit = false;
		}
		if (sceneCommData != null) {
			// Reports the whole new channel order under the "channel_edit" action.
			String channel = ReportMessageMaker.getChannels(infoUpdateList);
			ReportManager.reportNewsNormalClickBySceneCo(ChannelEditorPage.this, //
					sceneCommData, //
					"channel_edit", channel);
		}

		// Reloads both lists so later lookups and the next finish see the states just saved.
		mShowChannelList = NewsChannelManager.getInstance().getShowChannelInfoList(this);
		mOptionalChannelList = NewsChannelManager.getInstance().getOptionalChannelInfoList(this);
	}

	/**
	 * 在channel栏目中通过name查找对应的info
	 */
	private NewsChannelInfo getInfoByName(String name) {
		// Returns null for an empty or null name. The subscribed list is searched first, so it
		// wins when a name is in both lists.
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		for (int i = 0; i < mShowChannelList.size(); ++i) {
			if (mShowChannelList.get(i).mTemplateChannel.name.equals(name)) {
				return mShowChannelList.get(i);
			}
		}
		for (int i = 0; i < mOptionalChannelList.size(); ++i) {
			if (mOptionalChannelList.get(i).mTemplateChannel.name.equals(name)) {
				return mOptionalChannelList.get(i);
			}
		}
		return null;
	}

	/**
	 * 对比初始化频道列表和留存的频道列表排位是否一致
	 */
	private boolean compareWithPresentListIsSame(List<NewsChannelInfo> infoUpdateList) {

		// A null caller list or a different length counts as changed; otherwise names are compared
		// position by position, so [A, B] against [B, A] is false.
		if (mPresentShowChannelList == null || mPresentShowChannelList.size() != infoUpdateList.size()) {
			return false;
		}

		for (int i = 0; i < mPresentShowChannelList.size(); ++i) {
			if (!mPresentShowChannelList.get(i).name.equals(infoUpdateList.get(i).mTemplateChannel.name)) {
				return false;
			}
		}

		return true;
	}

	private boolean isClickTooFast() {
		// With the last accepted tap at 1000 ms, a tap at 1300 gives 300 < 500 and is rejected,
		// and mLastClick stays 1000, so a tap at 1550 is accepted.
		long clickTime = SystemClock.uptimeMillis();
		if (Math.abs(clickTime - mLastClick) < mClickInterval) {
			return true;
		}
		mLastClick = clickTime;
		return false;
	}

	/**
	 * 更新皮肤
	 */
	private void updateTheme() {
		TypedArray t = null;
		int themeRStyle = 0;
		// With no scene data, or a style that cannot be read, the exception is swallowed and t
		// stays null, so only the edit button gets the fallback green.
		try {
			themeRStyle = ThemeManager.getThemeRStyleWithScene(sceneCommData.scene, sceneCommData.subscene);
			t = getResources().obtainTypedArray(themeRStyle);
		} catch (Exception e) {
		}
		if (null == t) {
			mChannelEditBtn.setTextColor(Color.parseColor("#009900"));
		} else {
			// Each attribute read falls back to the given colour when the theme does not define
			// it.
			int textColor = t.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color_select, 0xff009900);
			Drawable normalDrawable = t.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_edit_btn_bg);
			int pageColor = t.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_bg, 0xf5f5f5);
			int channelTextColor = t.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color, 0xff707070);
			Drawable pageCloseDrawable = t.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_page_close);
			// Every value is read before recycle, since the TypedArray must not be used
			// afterwards.
			t.recycle();
			mChannelEditBtn.setTextColor(textColor);
			mChannelEditBtn.setBackgroundDrawable(normalDrawable);
			mRootView.setBackgroundColor(pageColor);

			mMyChannel.setTextColor(channelTextColor);
			mChannelMore.setTextColor(channelTextColor);
			mIvPageClose.setImageDrawable(pageCloseDrawable);
			// sceneCommData is non-null on this branch, because t could only be obtained through
			// it.
			BackgroundManager.BackgroundItem mBackgroundItem = BackgroundManager.getBackground(sceneCommData.scene,
					sceneCommData.subscene);
			// Transparent themes can replace the page colour with the scene background: type 0 is
			// a colour string and type 1 is an image file path. Any failure while loading the
			// image falls back to white.
			if (themeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT
					|| themeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {

				if (mBackgroundItem != null && !TextUtils.isEmpty(mBackgroundItem.background)) {
					if (mBackgroundItem.backgroundType == 0) {
						mRootView.setBackgroundColor(Color.parseColor(mBackgroundItem.background));
					}
					if (mBackgroundItem.backgroundType == 1) {
						try {
							File backgroundFile = new File(mBackgroundItem.background);
							if (backgroundFile.exists()) {
								Bitmap background = BitmapFactory.decodeFile(mBackgroundItem.background);
								mRootView.setBackgroundDrawable(new BitmapDrawable(background));
							}
						} catch (Throwable t1) {
							mRootView.setBackgroundColor(Color.WHITE);
						}
					}
				}
			}
		}
	}

	@Override
	public void onThemeChanged(int scene, int subscene) {
		// The scene arguments are not used; the theme is read again for this page's own scene.
		updateTheme();
	}

}
