/*
 * Shows an app's rating summary: an overall score, a total count and five rows, each with a rating
 * image, a progress bar and a count. initView inflates the layout into this view and gives the
 * rows fixed rating images; updateData then fills the texts and bars from a ScoreData, and
 * hideScoreView hides the summary parts while keeping the rows. The rating drawables are built
 * once and shared statically across instances.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

import java.math.BigDecimal;

public class AppInfoScoreView extends RelativeLayout {
    private View rootView;
    private View root5;
    private View root4;
    private View root3;
    private View root2;
    private View root1;

    public AppInfoScoreView(Context context) {
        super(context);
        initView();
    }

    public AppInfoScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Row 1 gets rating level 10 and row 5 gets level 2, so the rows run from highest to lowest;
     * updateData fills them in the same order with score5 down to score1.
     */
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_appdetail_app_info_score_layout, this);

        root1 = findViewById(R.id.app_info_comment_score_content_1);
        setRatingImage((ImageView) root1.findViewById(R.id.app_info_comment_score_img), 10);
        root2 = findViewById(R.id.app_info_comment_score_content_2);
        setRatingImage((ImageView) root2.findViewById(R.id.app_info_comment_score_img), 8);
        root3 = findViewById(R.id.app_info_comment_score_content_3);
        setRatingImage((ImageView) root3.findViewById(R.id.app_info_comment_score_img), 6);
        root4 = findViewById(R.id.app_info_comment_score_content_4);
        setRatingImage((ImageView) root4.findViewById(R.id.app_info_comment_score_img), 4);
        root5 = findViewById(R.id.app_info_comment_score_content_5);
        setRatingImage((ImageView) root5.findViewById(R.id.app_info_comment_score_img), 2);
    }

    /**
     * Eleven drawables for levels 0 to 10, built on first use from the SDK context.
     */
    private static Drawable[] ratings;

    /**
     * If the SDK context is still null, nothing is built or set, and the next call tries again.
     * Levels above 10 are clamped to 10.
     */
    public static void setRatingImage(ImageView imageView, int floor) {
        if (ratings == null) {
            Context context = NewsSDK.getContext();
            if (context != null) {
                ratings = new Drawable[11];

                for (int i = 0; i < ratings.length; ++i) {
                    ratings[i] = new RateDrawable(context, i, false);
                }
            }
        }

        if (imageView != null && ratings != null) {
            imageView.setImageDrawable(ratings[Math.min(ratings.length - 1, floor)]);
        }
    }

    public void updateData(ScoreData scoreData) {
        TextView count = (TextView) findViewById(R.id.app_info_comment_score_total_count);
        // Totals above 10000 are shown in units of 10000 with two decimals, rounded half up:
        // 123456 gives 12.3456, shown as 12.35. Smaller totals are shown as the plain count.
        if (scoreData.total > 10000) {
            count.setText(String.format(getResources().getString(R.string.app_info_comment_score_total_count_text_1), new BigDecimal(scoreData.total * 1.0f / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
        } else {
            count.setText(String.format(getResources().getString(R.string.app_info_comment_score_total_count_text), scoreData.total));
        }
        TextView score = (TextView) findViewById(R.id.app_info_comment_score_total_score);
        // The score is divided by 20 and rounded half up to one decimal: 87 gives 4.35, shown as
        // 4.4.
        score.setText(String.valueOf(new BigDecimal(scoreData.score).divide(new BigDecimal(20), 1, BigDecimal.ROUND_HALF_UP).floatValue()));
        ProgressBar progressBar = null;
        TextView textView = null;

        // Each bar shows that row's count as a truncated percentage of total, e.g. 30 of 120 gives
        // 25; row 5 takes score1 and row 1 takes score5. With a total of 0 the float division
        // gives NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        progressBar = (ProgressBar) root5.findViewById(R.id.app_info_comment_score_pg);
        progressBar.setProgress((int) (scoreData.score1 * 100.0f / scoreData.total));

        textView = (TextView) root5.findViewById(R.id.app_info_comment_score_tv);
        textView.setText(String.format(getResources().getString(R.string.app_info_comment_score_tv_text), scoreData.score1));

        progressBar = (ProgressBar) root4.findViewById(R.id.app_info_comment_score_pg);
        progressBar.setProgress((int) (scoreData.score2 * 100.0f / scoreData.total));
        textView = (TextView) root4.findViewById(R.id.app_info_comment_score_tv);
        textView.setText(String.format(getResources().getString(R.string.app_info_comment_score_tv_text), scoreData.score2));

        progressBar = (ProgressBar) root3.findViewById(R.id.app_info_comment_score_pg);
        progressBar.setProgress((int) (scoreData.score3 * 100.0f / scoreData.total));
        textView = (TextView) root3.findViewById(R.id.app_info_comment_score_tv);
        textView.setText(String.format(getResources().getString(R.string.app_info_comment_score_tv_text), scoreData.score3));

        progressBar = (ProgressBar) root2.findViewById(R.id.app_info_comment_score_pg);
        progressBar.setProgress((int) (scoreData.score4 * 100.0f / scoreData.total));
        textView = (TextView) root2.findViewById(R.id.app_info_comment_score_tv);
        textView.setText(String.format(getResources().getString(R.string.app_info_comment_score_tv_text), scoreData.score4));

        progressBar = (ProgressBar) root1.findViewById(R.id.app_info_comment_score_pg);
        progressBar.setProgress((int) (scoreData.score5 * 100.0f / scoreData.total));
        textView = (TextView) root1.findViewById(R.id.app_info_comment_score_tv);
        textView.setText(String.format(getResources().getString(R.string.app_info_comment_score_tv_text), scoreData.score5));
    }


    /**
     * Hides the overall score block, the total count, the separator and the star; the five rows
     * stay visible.
     */
    public void hideScoreView() {
        rootView.findViewById(R.id.app_info_comment_score_total_score_ll).setVisibility(GONE);
        rootView.findViewById(R.id.app_info_comment_score_total_count).setVisibility(GONE);
        rootView.findViewById(R.id.app_info_comment_score_sep).setVisibility(GONE);
        rootView.findViewById(R.id.app_info_comment_score_star).setVisibility(GONE);
    }

    /**
     * score is the overall value, shown divided by 20; score1 to score5 are per-row counts, and
     * total is the count the bars are measured against.
     */
    public static class ScoreData {
        public int score;
        public int score1;
        public int score2;
        public int score3;
        public int score4;
        public int score5;
        public int total;
    }


}
