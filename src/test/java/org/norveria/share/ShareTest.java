/*
 * Checks that Share, given a LearnMore activity, reports failure with the same toast for both its
 * screen and image paths, and that WXEntryActivity finishes right after setup.
 */
package org.norveria.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.activity.LearnMore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void screenAndImageAreHandedToTheShareWhichReportsItsResult() {
        Share share = new Share(Robolectric.buildActivity(LearnMore.class).setup().get());
        share.shareScreen("我正在使用i西科");
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast()); // no medium behind the stand-in
        // Clearing the recorded toast means the next assertion can only pass on a toast raised by
        // shareWithImage.
        ShadowToast.reset();
        share.shareWithImage("我正在使用i西科", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinCallbackScreenHandsOnAndCloses() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
