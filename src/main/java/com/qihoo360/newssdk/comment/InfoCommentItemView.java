/*
 * Renders one comment row (avatar, name, relative time, URL-decoded message with an optional
 * colored reply-to prefix, reply count and like count) and handles taps on the like count. The
 * view is inflated from a layout, onFinishInflate binds the child views, and setCommentItemData
 * must run before addReply or doAddLike, which both read mCommentData. Reply and like counts from
 * the data are merged with values kept in NewsStatusPersistence by taking the larger one, so local
 * likes and replies survive a rebind with older server data. A like updates the count at once,
 * stores it, notifies the listener and sends the like to the server on an AsyncTask.
 */
package com.qihoo360.newssdk.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.AvatarIconView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.video.net.CommentsHelper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoCommentItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Inflates the row layout without a parent; the cast holds only if the layout's root element
     * is this class, and onFinishInflate has bound the children by the time this returns.
     */
    public static InfoCommentItemView create(Context context) {
        return (InfoCommentItemView) View.inflate(context, R.layout.newssdk_view_comment_item, null);
    }

    private AvatarIconView mAvatarV;
    private TextView mNameV;
    private TextView mZanNumV;
    private TextView mCommentNumV;
    private TextView mContentV;
    private TextView mTimeV;
    private TextView mAniV;
    /**
     * Page URL and rptid are stored at bind time and later passed to CommentsHelper.doCommentLike.
     */
    String pageRawUrl;
    String rptid;

    private TextView mLookallV;
    public InfoCommentData mCommentData;
    private boolean isParent;

    /**
     * The most recent like request; a new one is not started while this one is unfinished.
     */
    private AsyncTask<String, Integer, Integer> addLikeTask;

    private OnZanListener zanLisenter;

    public void setZanListener(OnZanListener zanLisenter) {
        this.zanLisenter = zanLisenter;
    }

    /**
     * Defaults to 8 and is mirrored into mContentV's max lines; before API 16 it also stands in
     * for getMaxLines in the overflow check.
     */
    private int maxContentLines = 8;

    public InfoCommentItemView(Context context) {
        super(context);
    }

    public InfoCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The layout editor preview skips child lookup and listener setup.
        if (!isInEditMode()) {
            initView();
        }
        super.onFinishInflate();
    }

    private void initView() {
        mAvatarV = (AvatarIconView) findViewById(R.id.citem_avatarv);
        mNameV = (TextView) findViewById(R.id.citem_name);
        mZanNumV = (TextView) findViewById(R.id.citem_zannum);
        mCommentNumV = (TextView) findViewById(R.id.citem_commentnum);
        mContentV = (TextView) findViewById(R.id.citem_commentcontent);
        mTimeV = (TextView) findViewById(R.id.citem_timestamp);
        mAniV = (TextView) findViewById(R.id.citem_aniview);
        mZanNumV.setOnClickListener(this);
        mLookallV = (TextView) findViewById(R.id.citem_lookall);

        Drawable zanIcon = getResources().getDrawable(R.drawable.newssdk_ic_zan_selector);
        // setCompoundDrawables uses these bounds as given, so the like icon is drawn at half its
        // intrinsic width and height.
        zanIcon.setBounds(0, 0, zanIcon.getIntrinsicWidth() / 2, zanIcon.getIntrinsicHeight() / 2);
        mZanNumV.setCompoundDrawables(zanIcon, null, null, null);

        setContentMaxline(maxContentLines);
    }

    /**
     * Only hides the reply count and its separator; passing false does not make them visible
     * again.
     */
    public void setIsParentMode(boolean isParent) {
        this.isParent = isParent;
        if (this.isParent) {
            mCommentNumV.setVisibility(GONE);
            findViewById(R.id.citem_dian).setVisibility(GONE);
        }
    }

    public void setCommentItemData(String pageRawUrl, String rptid, InfoCommentData commentData, int theme,
            SceneCommData sceneCommData) {
        // With null data nothing is rebound, so the view keeps whatever it showed before.
        if (commentData == null) {
            return;
        }
        try {
            mCommentData = commentData;
            this.pageRawUrl = pageRawUrl;
            this.rptid = rptid;

            if (mCommentData != null) {
                if (mCommentData.userInfo != null) {
                    mNameV.setText(mCommentData.userInfo.getName());
                    mAvatarV.clearCache();
                    mAvatarV.setBorderSize(DensityUtil.dip2px(getContext(), 0.5f));
                    mAvatarV.setDefaultMeasurement(DensityUtil.dip2px(getContext(), 36.0f));
                    ImageLoaderWrapper.getInstance().displayImage(mCommentData.userInfo.img_url, mAvatarV,
                            ImageDownloaderConfig.getDefaultAvatarIconOptions(getContext()),
                            sceneCommData.rootScene, sceneCommData.rootSubscene);
                }

                // Example: the server reports 2 replies but 5 were stored locally, so 5 is shown
                // and kept in the data.
                int replyCount = NewsStatusPersistence.getReplyCount(mCommentData.id);
                mCommentData.sub_num = Math.max(mCommentData.sub_num, replyCount);
                if (isParent) {
                    mCommentNumV.setVisibility(GONE);
                    findViewById(R.id.citem_dian).setVisibility(GONE);
                } else if (mCommentData.sub_num > 0) {
                    mCommentNumV.setText(mCommentData.sub_num + "条回复");
                    Drawable arrow = getResources().getDrawable(R.drawable.newssdk_comment_right_arrow);
                    arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
                    mCommentNumV.setCompoundDrawables(null, null, arrow, null);
                } else {
                    mCommentNumV.setText("回复");
                    mCommentNumV.setCompoundDrawables(null, null, null, null);
                }
                mCommentNumV.setTag(mCommentData);

                // A comment stored as liked never shows 0 likes: a count of 0 is raised to 1.
                if (NewsStatusPersistence.getZanCaiStatus(mCommentData.id) > 0) {
                    mZanNumV.setSelected(true);
                    if (mCommentData.likes == 0) {
                        mCommentData.likes = 1;
                    }
                } else {
                    mZanNumV.setSelected(false);
                }

                // Example: server likes 3, stored count 4 from an earlier local like, so 4 is
                // displayed.
                int zanNum = NewsStatusPersistence.getZanNum(mCommentData.id);
                mCommentData.likes = Math.max(mCommentData.likes, zanNum);
                mZanNumV.setText("" + mCommentData.likes);

                try {
                    // pdate must match this pattern; if parsing fails the time text keeps its
                    // previous value.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(mCommentData.pdate);
                    String stampDsc = TimeUtils.getStampDescription(getContext(), date.getTime(), 1, 1, 1);
                    mTimeV.setText(stampDsc);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String commentText = mCommentData.message;
                try {
                    // If decoding fails the raw message is shown; decoding also turns each plus
                    // sign into a space.
                    commentText = URLDecoder.decode(mCommentData.message, "UTF-8");
                } catch (Exception e) {
                }

                SpannableString commentSpannable;
                if (mCommentData.reply_to != null && mCommentData.reply_to.getName() != null) {
                    String replyText = "回复" + mCommentData.reply_to.getName() + ":" + commentText;
                    commentSpannable = new SpannableString(replyText);

                    // The span starts after the prefix and ends after the name, so only the name
                    // is colored. Example: a name of 3 characters gives the range 2 to 5, leaving
                    // the colon and message uncolored.
                    int end = mCommentData.reply_to.getName().length() + "回复".length();
                    int color = getResources().getColor(R.color.comment_name);
                    commentSpannable.setSpan(new ForegroundColorSpan(color), "回复".length(), end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    commentSpannable = new SpannableString(commentText);
                }
                mContentV.setText(commentSpannable);

                mLookallV.setVisibility(View.GONE);

                // Estimates overflow by measuring the whole text as one line against the usable
                // width (screen width minus 65dp) times the max lines. Example: 1000px usable
                // width and 8 lines show the look-all link once the text measures at least 8000px.
                if (!isParent) {
                    int contentWidth = DensityUtil.getScreenWidth(getContext())
                            - DensityUtil.dip2px(getContext(), 65.0f);
                    Paint paint = mContentV.getPaint();
                    if (paint != null) {
                        float textLen = paint.measureText(commentSpannable.toString());
                        if (textLen >= contentWidth * 1.0f
                                * (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mContentV.getMaxLines()
                                        : maxContentLines)) {
                            mLookallV.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Night theme uses a fixed grey; other themes use the resource color.
            if (theme == ThemeManager.THEME_R_STYLE_NIGHT) {
                mContentV.setTextColor(Color.parseColor("#707070"));
            } else {
                mContentV.setTextColor(getResources().getColor(R.color.comment_commontext));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs initView to have run, since mContentV is used directly.
     */
    public void setContentMaxline(int lines) {
        maxContentLines = lines;
        mContentV.setMaxLines(maxContentLines);
    }

    /**
     * Reflects the selected state of the like view, set either at bind time or by a local like.
     */
    public boolean isZaned() {
        return mZanNumV.isSelected();
    }

    /**
     * Persists the new total so the next bind's max merge keeps it; only the text changes, the
     * arrow drawable is left as it was.
     */
    public void addReply(int num) {
        mCommentData.sub_num += num;
        mCommentNumV.setText(mCommentData.sub_num + "条回复");

        NewsStatusPersistence.setReplyCount(mCommentData.id, mCommentData.sub_num);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.citem_zannum) {
            doAddLike();
        }
    }

    public void doAddLike() {
        // Already liked per the stored status, or already selected in this view: show a toast and
        // change nothing. The status is stored only after the server returns 1, so the selected
        // state also covers taps made before that.
        if (NewsStatusPersistence.getZanCaiStatus(mCommentData.id) > 0 || mZanNumV.isSelected()) {
            Toast.makeText(getContext(), getResources().getString(R.string.comment_zanguo), Toast.LENGTH_SHORT).show();
            return;
        }
        // The count, selection, animation and stored number all update before any network call.
        mCommentData.likes++;
        mZanNumV.setText("" + mCommentData.likes);
        mZanNumV.setSelected(true);
        doAddOneAni();

        NewsStatusPersistence.setZanNum(mCommentData.id, mCommentData.likes);

        if (zanLisenter != null) {
            zanLisenter.onZanAdd();
        }

        // If an earlier request is still running, the local like stands but no new request is
        // sent.
        if (addLikeTask != null) {
            if (addLikeTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }

        // Values are captured here so a rebind during the request cannot change which comment is
        // liked.
        final InfoCommentData likeData = mCommentData;
        final String likeUrl = pageRawUrl;
        final String likeRptid = rptid;
        addLikeTask = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // Runs on a background thread; only a status of 1 is stored as liked, and other
                // results are returned without effect since onPostExecute does nothing extra.
                int status = CommentsHelper.doCommentLike(getContext(), likeUrl, likeRptid, likeData.id);
                if (status == 1) {
                    NewsStatusPersistence.setZanCaiStatus(likeData.id, status);
                }
                return status;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        };
        // The string argument is not read by doInBackground.
        addLikeTask.execute("");
    }

    /**
     * Plays the add-one animation on the overlay view; fill before and after keep the start and
     * end states applied around the run.
     */
    private void doAddOneAni() {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.newssdk_add_score_anim); // 加载动画资源文件
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);
        mAniV.startAnimation(animationSet);
    }

    /**
     * Called on the UI thread after a local like is applied and before the server request starts.
     */
    public interface OnZanListener {

        void onZanAdd();
    }
}
