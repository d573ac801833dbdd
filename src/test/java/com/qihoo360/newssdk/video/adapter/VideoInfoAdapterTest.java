package com.qihoo360.newssdk.video.adapter;

import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The video page's list keeps related videos, the "look more" row and the comments in that order
 * whatever order they arrive in; the page finds the comment block by its level and tells rows
 * apart by getItemViewTypeFixed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoAdapterTest {

    @Test
    public void blocksStayInLevelOrderAndRowsAreTypedForThePage() {
        VideoInfoAdapter adapter = new VideoInfoAdapter(RuntimeEnvironment.getApplication(), null, 0, null);
        float comment = VideoInfoAdapter.DATALEVEL.COMMENT.getLevel();
        InfoCommentData first = new InfoCommentData();
        InfoCommentData second = new InfoCommentData();
        adapter.addAllByLevel(Arrays.asList(first, second), comment);
        adapter.addAllByLevel(Arrays.asList(new TemplateRelateVideo(), new TemplateRelateVideo()),
                VideoInfoAdapter.DATALEVEL.RELATE.getLevel());
        adapter.addDataByLevel(VideoInfoAdapter.TYPE_LOOKMORE, VideoInfoAdapter.DATALEVEL.LOOKMORE.getLevel());

        assertEquals(5, adapter.getCount());
        assertEquals(2, adapter.getItemViewTypeFixed(0));
        assertEquals(2, adapter.getItemViewTypeFixed(1));
        assertEquals(3, adapter.getItemViewTypeFixed(2));
        assertEquals(3, adapter.getLevelLocation(comment));
        assertSame(first, adapter.getItem(3));
        assertEquals(1, adapter.getItemViewTypeFixed(4));

        // a comment just sent goes to the top of the comment block; the end tip replaces look more
        InfoCommentData sent = new InfoCommentData();
        adapter.addDataByLevel(sent, comment, true);
        adapter.removeLevel(VideoInfoAdapter.DATALEVEL.LOOKMORE.getLevel());
        adapter.addDataByLevel("到底了", VideoInfoAdapter.DATALEVEL.LOOKMORE.getLevel());
        assertSame(sent, adapter.getItem(adapter.getLevelLocation(comment)));
        assertEquals(5, adapter.getItemViewTypeFixed(2));
        assertEquals(3, adapter.getlevelDataSize(comment));
    }
}
