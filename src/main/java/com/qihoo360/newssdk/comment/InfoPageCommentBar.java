/*
 * Drives the comment bar at the foot of a news page: a comment count, a like (favourite) toggle, a
 * share button and an input hint that opens a comment dialog. After inflation, initView looks up
 * the child views and creates mHandler. startInitData then stores the page URL and rptid that
 * later like, count and send calls use. refreshCommentNum loads the count in the background and
 * merges it with the cached count. sendComment checks the input, posts it through an AsyncTask and
 * reports the result to the OnCommentDone listener. Results of the favourite check come back
 * through the WeakHandler to handleMsg.
 */
package com.qihoo360.newssdk.comment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.widget.WeakHandler;

public class InfoPageCommentBar extends FrameLayout implements View.OnClickListener, WeakHandler.IWeakHandleMsg {
    String rptid;
    String pageRawUrl;
    WeakHandler mHandler;
    OnCommentDone commentListener;
    /**
     * What identifies the favourite-check result message, so that handleMsg can tell it apart from
     * other messages.
     */
    private final int MSG_CHECK = 0xF1;
    private LikeData mLikeData;
    private TextView mCountText;
    private ImageView mLikeBtn;
    private ImageView mShareBtn;
    private ImageView mCommentLogoV;
    private View mHintContainer;
    private TextView mHintText;
    /**
     * Kept so the count load can be cancelled on refresh or detach.
     */
    private AsyncTask<String, Integer, Integer> loadNumTask;
    /**
     * Kept so a new send starts only after the previous one has finished, and so it can be
     * cancelled on detach.
     */
    private AsyncTask<String, String, Object> sendTask;
    private int screenHeight;

    /**
     * Remembered so that a comment dialog created later gets the same light or dark style.
     */
    private boolean isBlackType;

    public InfoPageCommentBar(Context context) {
        super(context);
    }

    public InfoPageCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // initView is skipped in the layout editor preview, because it reads SDK settings and
        // registers listeners.
        if (!isInEditMode()) {
            initView();
        }
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both background tasks are handed over for cancelling when the bar leaves the window,
        // before the superclass detach runs.
        Tools.checkTaskAndCancle(true, sendTask, loadNumTask);
        super.onDetachedFromWindow();
    }

    private void initView() {
        mHintContainer = findViewById(R.id.cbar_hintcontainer);
        mCountText = (TextView) findViewById(R.id.cbar_commentnumV);
        mCommentLogoV = (ImageView) findViewById(R.id.cbar_commenticon);
        mLikeBtn = (ImageView) findViewById(R.id.cbar_likebtn);
        mLikeBtn.setOnClickListener(this);
        mShareBtn = (ImageView) findViewById(R.id.cbar_sharebtn);
        screenHeight = DensityUtil.getScreenHeight(getContext());

        mHintText = (TextView) findViewById(R.id.cbar_inputhinttext);
        mHintText.setHintTextColor(this.getResources().getColor(R.color.news_comment_inputhint));
        mHintText.setOnClickListener(this);
        findViewById(R.id.cbar_cnumcontainer).setOnClickListener(this);
        // The handler exists only after inflation, so startInitData must not run before
        // onFinishInflate.
        mHandler = new WeakHandler(this);

        if (!NewsSDK.isSupportFavourite()) {
            mLikeBtn.setVisibility(View.GONE);
        } else {
            mLikeBtn.setVisibility(View.VISIBLE);
        }

        // Share is hidden only when neither share version is supported; nothing here makes it
        // visible again.
        if (!NewsSDK.isSupportShareV1() && !NewsSDK.isSupportShareV2()) {
            mShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Dark style uses white icons on a black background and hides the divider; it needs the views
     * found in initView.
     */
    public void setStyle(boolean isBlack) {
        this.isBlackType = isBlack;
        if (isBlack) {
            mHintContainer.setBackgroundColor(this.getResources().getColor(R.color.commentbar_bg_black));
            mHintText.setBackgroundResource(R.drawable.newssdk_hint_bg_black);
            mCommentLogoV.setImageResource(R.drawable.newssdk_icon_comment_w);
            mLikeBtn.setImageResource(R.drawable.newssdk_collection_w_selector);
            mShareBtn.setImageResource(R.drawable.newssdk_icon_share_w);
            this.findViewById(R.id.cbar_divider).setVisibility(View.GONE);
        } else {
            mHintContainer.setBackgroundColor(this.getResources().getColor(R.color.commentbar_bg_gray));
            mHintText.setBackgroundResource(R.drawable.newssdk_hint_whitebg);
            mCommentLogoV.setImageResource(R.drawable.newssdk_icon_reply);
            mLikeBtn.setImageResource(R.drawable.newssdk_collection_b_selector);
            mShareBtn.setImageResource(R.drawable.newssdk_ic_videoshare);
            this.findViewById(R.id.cbar_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mLikeBtn != null) {
            mLikeBtn.setEnabled(enabled);
        }
        if (mShareBtn != null) {
            mShareBtn.setEnabled(enabled);
        }
        if (mHintText != null) {
            mHintText.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Only raises the shown count, never lowers it: shown 5 and stored 7 gives 7, while stored 3
     * keeps 5.
     */
    public void onResume() {
        if (!TextUtils.isEmpty(pageRawUrl)) {
            int num = NewsStatusPersistence.getCommentNum(pageRawUrl);
            if (num > getCommentNum()) {
                setCommentNum(num);
            }
        }
    }

    public void setCommentDoneListener(OnCommentDone l) {
        commentListener = l;
    }

    public void setCommentNum(int num) {
        // Zero or a negative number clears and hides the count, so getCommentNum then returns 0.
        if (num > 0) {
            mCountText.setVisibility(View.VISIBLE);
            String number = ConventUtil.getNumber(getContext(), num);
            mCountText.setText(number);
        } else {
            mCountText.setText("");
            mCountText.setVisibility(View.GONE);
        }
    }

    public void showCommentInput() {
        // The dialog is built once, wired to sendComment, and reused; its style is set again after
        // each show so theme changes are applied.
        if (mCommentInputDialog == null) {
            mCommentInputDialog = new CommentInputDialog(getActivity(getContext()));
            mCommentInputDialog.setOnCommentListener(new CommentInputDialog.OnCommentSendListener() {
                @Override
                public void onSendClick(String text) {
                    sendComment(getContext(), text);
                }
            });
        }
        mCommentInputDialog.show();
        mCommentInputDialog.setStyle(isBlackType);
    }

    CommentInputDialog mCommentInputDialog;

    // Walks up the view parents to find the hosting Activity
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        View view = this;
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                view = (View) parent;
                Context vContext = view.getContext();
                if (vContext != null && vContext instanceof Activity) {
                    return (Activity) vContext;
                }
            } else {
                view = null;
            }
        }
        return null;
    }

    public int getCommentNum() {
        // Parses the shown text; empty or non-integer text throws and gives 0.
        try {
            return Integer.valueOf(mCountText.getText().toString());
        } catch (Exception e) {

        }
        return 0;
    }

    public void setCommentBtnClickL(OnClickListener l) {
        if (l != null) {
            mCommentLogoV.setOnClickListener(l);
        }
    }

    public void setOnShareClick(OnClickListener l) {
        if (l != null) {
            mShareBtn.setOnClickListener(l);
        }
    }

    public static interface OnCommentDone {
        void onCommentDone(CommentSendReturn csr);
    }

    /**
     * The like state stored for this URL is shown at once. If a favourite interface exists, the
     * button is disabled until its check answers. The answer is routed through mHandler, so the
     * button is updated in handleMsg rather than inside the callback.
     */
    public void startInitData(String pageUrl, String rptid, LikeData likeData) {
        this.pageRawUrl = pageUrl;
        this.rptid = rptid;
        if (NewsStatusPersistence.getLikeStatus(pageRawUrl) > 0) {
            mLikeBtn.setSelected(true);
        } else {
            mLikeBtn.setSelected(false);
        }
        mLikeData = likeData;
        FavouriteInterface favouriteInterface = NewsSDK.getFavouriteInterface();
        if (favouriteInterface != null) {
            mLikeBtn.setEnabled(false);
            favouriteInterface.check(FavouriteUtil.buildArgs(mLikeData), new FavouriteInterface.OnCheckResult() {
                @Override
                public void onCheckReturn(int isCollected) {
                    Message msg = mHandler.obtainMessage(MSG_CHECK);
                    msg.arg1 = isCollected;
                    msg.sendToTarget();
                }
            });
        }

    }

    public void setInputOnclick(OnClickListener listener) {
        // Replaces the listener set in initView, so tapping the hint no longer opens the built-in
        // dialog.
        mHintText.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.cbar_likebtn) {
                onLikeClick();
            } else if (v.getId() == R.id.cbar_inputhinttext) {
                showCommentInput();
            }
        } catch (Exception e) {

        }
    }

    final void sendComment(final Context context, final String content) {
        // The checks run in order (network, empty text, length over CommentsHelper.MAX_LENGTH),
        // and each one shows a toast and stops on failure.
        if (!NetUtil.isConnected(context)) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_nonet), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_inputnone), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (content.length() > CommentsHelper.MAX_LENGTH) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_overlength), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // A send made while an earlier one is still running is dropped with no message.
        if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
            sendTask = new AsyncTask<String, String, Object>() {
                @Override
                protected Object doInBackground(String... params) {
                    return CommentsHelper.sendComment(context, null, pageRawUrl, rptid, null, content);
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the UI thread before the background post, so the dialog shows
                    // progress for the whole request.
                    if (mCommentInputDialog != null) {
                        mCommentInputDialog.showProgress();
                    }
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        if (mCommentInputDialog != null) {
                            mCommentInputDialog.hideProgress();
                        }
                        // A null result gives the generic failure toast. Otherwise the listener is
                        // told whatever errno is: errno 0 shows success and lets the dialog
                        // finish, while any other value shows the server message, or the generic
                        // failure text when that is empty.
                        if (result != null) {
                            CommentSendReturn csr = (CommentSendReturn) result;
                            commentListener.onCommentDone(csr);
                            if (csr.errno == 0) {
                                Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_success),
                                        Toast.LENGTH_SHORT).show();
                                if (mCommentInputDialog != null) {
                                    mCommentInputDialog.onSendDone();
                                }
                            } else {
                                CharSequence tip = csr.message;
                                if (TextUtils.isEmpty(tip)) {
                                    tip = getResources().getString(R.string.tip_comment_fail);
                                }
                                Toast.makeText(getContext(), tip,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                    super.onPostExecute(result);
                }
            };
            sendTask.execute("");
        }
    }

    /**
     * Any earlier load is cancelled first, so only the newest result is shown.
     */
    public void refreshCommentNum() {
        Tools.checkTaskAndCancle(true, loadNumTask);
        loadNumTask = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // The larger of the server and cached counts wins. For example, server 12 and
                // cache 15 gives 15, which is then shown and stored back.
                int num = CommentsHelper.getCommentNum(getContext(), pageRawUrl, rptid);
                int cashNum = NewsStatusPersistence.getCommentNum(pageRawUrl);
                return Math.max(num, cashNum);
            }

            @Override
            protected void onPostExecute(Integer result) {
                try {
                    setCommentNum(result);
                    NewsStatusPersistence.setCommentNum(pageRawUrl, result);
                } catch (Exception e) {

                }
                super.onPostExecute(result);
            }
        };
        loadNumTask.execute("");
    }

    /**
     * Flips the selected state and stores 1 or 0 for this URL. The change is mirrored to the
     * favourite interface only when both the interface and the like data are present.
     */
    public void onLikeClick() {
        try {
            FavouriteInterface favouriteInterface = NewsSDK.getFavouriteInterface();
            if (mLikeBtn.isSelected()) {
                mLikeBtn.setSelected(false);
                NewsStatusPersistence.setLikeStatus(pageRawUrl, 0);
                if (favouriteInterface != null && mLikeData != null) {
                    favouriteInterface.delete(FavouriteUtil.buildArgs(mLikeData));
                }
            } else {
                mLikeBtn.setSelected(true);
                NewsStatusPersistence.setLikeStatus(pageRawUrl, 1);
                if (favouriteInterface != null && mLikeData != null) {
                    favouriteInterface.add(FavouriteUtil.buildArgs(mLikeData));
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Re-enables the button and overrides the stored like state with the check result, where
        // any non-zero arg1 means collected.
        if (msg != null && msg.what == MSG_CHECK) {
            mLikeBtn.setEnabled(true);
            mLikeBtn.setSelected(msg.arg1 != 0);
        }
    }

    public void initTheme(int mResStyle) {
        // Only the night theme gives the dark style; any other value gives the light one.
        if (mResStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
            setStyle(true);
        } else {
            setStyle(false);
        }
    }
}
