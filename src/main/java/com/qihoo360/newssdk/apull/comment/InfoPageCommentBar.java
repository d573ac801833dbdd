/*
 * Bottom comment bar for an info page. Tapping its hint text opens a lazily built
 * CommentInputDialog, and the dialog's send button hands the text to sendComment. sendComment
 * checks the network, empty input, the length limit and any send still in progress, then posts
 * through an AsyncTask using the page URL and rptid that startInitData stored. The outcome goes to
 * the OnCommentDone listener and is shown as a toast. The theme chooses black or gray styling,
 * which is also applied to the dialog each time it opens.
 */
package com.qihoo360.newssdk.apull.comment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.display.ApullThemeManager;
import com.qihoo360.newssdk.comment.CommentInputDialog;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.widget.WeakHandler;

public class InfoPageCommentBar extends FrameLayout implements View.OnClickListener, WeakHandler.IWeakHandleMsg {
    private final int MSG_CHECK = 0xf1;

    public interface OnCommentDone {
        public void onCommentDone(CommentSendReturn csr);
    }

    private WeakHandler mHandler;

    private TextView mHintText;
    
    private View mHintContainer;

    /**
     * Kept so a dialog opened later gets the same style as the bar.
     */
    private boolean isBlackType;

    /**
     * Set by startInitData and read by the background send, so startInitData must run before a
     * send.
     */
    String pageRawUrl;
    String rptid;


    
    OnCommentDone commentListener ;

    CommentInputDialog mCommentInputDialog;

    /**
     * The most recent send. It blocks a second send while unfinished and is handed to Tools on
     * detach.
     */
    private AsyncTask<String, String, Object> sendTask;
    
    public InfoPageCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoPageCommentBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // In edit mode (layout preview) initView is skipped, so views and mHandler stay null
        // there.
        if (!isInEditMode()) {
            initView();
        }
        super .onFinishInflate();

        
    }

    @Override
    protected void onDetachedFromWindow() {
        Tools.checkTaskAndCancle(true, sendTask);
        super .onDetachedFromWindow();
    }

    private int screenHeight;
    
    private void initView() {
        mHintContainer = findViewById(R.id.cbar_hintcontainer);
        screenHeight = DensityUtil.getScreenHeight(getContext());
        
        mHintText = (TextView) findViewById(R.id.cbar_inputhinttext);
        mHintText.setHintTextColor(getResources().getColor(R.color.apull_comment_inputhint));
        mHintText.setOnClickListener(this);
        mHandler = new WeakHandler(this);

    }
    

    /**
     * Requires initView to have run: mHintContainer and mHintText are dereferenced without null
     * checks.
     */
    public void setStyle(boolean isBlackType){
        this.isBlackType = isBlackType;
        if (isBlackType) {        	
            mHintContainer.setBackgroundColor(getResources().getColor(R.color.commentbar_bg_black));
            mHintText.setBackgroundResource(R.drawable.newssdk_hint_bg_black);
            // The divider is hidden in the black style and shown in the gray one.
            this.findViewById(R.id.cbar_divider).setVisibility(View.GONE);
		} else {
			mHintContainer.setBackgroundColor(getResources().getColor(R.color.commentbar_bg_gray));
			mHintText.setBackgroundResource(R.drawable.newssdk_hint_whitebg);
			this.findViewById(R.id.cbar_divider).setVisibility(View.VISIBLE);
		}
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // mHintText is null before onFinishInflate and in edit mode, so the call can come early
        // without failing.
        if (null != mHintText) {
            mHintText.setEnabled(enabled);
        }
        super .setEnabled(enabled);
    }


    public void setCommentDoneListener(OnCommentDone listener) {
        commentListener = listener;
    }

    public void showCommentInput() {

        // Created once and reused on later calls. Its send callback routes the text into
        // sendComment.
        if (mCommentInputDialog == null) {
            mCommentInputDialog = new CommentInputDialog(getActivity(getContext()));
            mCommentInputDialog.setOnCommentListener(new CommentInputDialog.OnCommentSendListener(){

				@Override
				public void onSendClick(String content) {
					sendComment(getContext(), content);
				}});
        }
        mCommentInputDialog.show();
        // The style is applied on every show, so a theme change since the last show reaches the
        // reused dialog.
        mCommentInputDialog.setStyle(isBlackType);
    }

    // Walks up the view hierarchy to find the hosting Activity
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity)context;
        }
        // The bar's own context is not an Activity, so each ancestor View's context is checked.
        // The walk stops when a parent is not a View, for example the root, and then returns null.
        View view = InfoPageCommentBar.this;
        while (view != null) {

            ViewParent parent = view.getParent();
            if (parent != null && (parent instanceof View)) {
                view = (View)parent;
                Context ctx = view.getContext();
                if (ctx != null && ctx instanceof Activity) {
                    return (Activity)ctx;
                }
            } else {
                view = null;
            }

        }

        return null;
    }

    public void startInitData(String pageRawUrl, String rptid) {
        this.pageRawUrl = pageRawUrl;
        this.rptid = rptid;

    }

    public void onResume() {

    }


    /**
     * Replaces the bar itself as click listener, so tapping the hint no longer calls
     * showCommentInput.
     */
    public void setInputOnclick(OnClickListener listener) {
        mHintText.setOnClickListener(listener);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Any exception while opening the dialog is swallowed, so a tap then does nothing.
        try {
            if (v.getId() == R.id.cbar_inputhinttext) {
                showCommentInput();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The checks run in order: network, empty text, then length. Each failure shows its own toast
     * and returns before any task is created.
     */
    final void sendComment(final Context context, final String message) {

        if (!NetUtil.isConnected(context)) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_nonet),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_inputnone),
                            Toast.LENGTH_SHORT).show();
            return;
        }

        // length() counts UTF-16 chars, so a text one char over CommentsHelper.MAX_LENGTH is
        // rejected.
        if (message.length() > CommentsHelper.MAX_LENGTH) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_overlength),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // A task that is pending or running makes this call a silent no-op. A finished task is
        // simply replaced.
        if (sendTask != null) {
            if (sendTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
        }

        sendTask = new AsyncTask<String, String, Object>() {

            @Override
            protected Object doInBackground(String... params) {

                // Runs off the main thread. pageRawUrl and rptid are read here, at run time.
                return CommentsHelper.sendComment(context, null, pageRawUrl, rptid, null, message);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background work, so the dialog shows progress
                // right away.
                if (mCommentInputDialog != null)
                    mCommentInputDialog.showProgress();
                super .onPreExecute();
            }


            @Override
            protected void onPostExecute(Object o) {
                try {
                    // Progress is hidden first, so it clears on success, error and null results
                    // alike.
                    if (mCommentInputDialog != null)
                        mCommentInputDialog.hideProgress();

                    if (o != null) {
                        CommentSendReturn csr = (CommentSendReturn) o;
                        // The listener hears about both successes and server errors, before the
                        // toast.
                        commentListener.onCommentDone(csr);

                        // errno 0 is success, and only then does the dialog get onSendDone.
                        // Otherwise the server's message is shown, or the generic failure text
                        // when that message is empty.
                        if (csr.errno == 0) {
                            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_success), Toast.LENGTH_SHORT)
                                    .show();
                            if (mCommentInputDialog != null)
                                mCommentInputDialog.onSendDone();
                        } else {
                            CharSequence tip = csr.message;
                            if (TextUtils.isEmpty(tip)) {
                                tip = getResources().getString(R.string.tip_comment_fail);
                            }
                            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null result means no reply object came back, and only the generic
                        // failure toast is shown.
                        Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                super .onPostExecute(o);
            }


        };

        // The "" argument is ignored, since doInBackground reads captured fields instead.
        sendTask.execute("");

    }

    /**
     * Only THEME_R_STYLE_NIGHT selects the black style. Any other theme value gives gray.
     */
    public void initTheme(int theme) {
        if(theme == ApullThemeManager.THEME_R_STYLE_NIGHT){
            setStyle(true);
        }else{
            setStyle(false);
        }
    }

    
}
