/*
 * A Weixin share callback activity that hands intent handling unchanged to
 * FrontiaWeixinShareActivity.
 */
package org.norveria.share;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity{
    @Override
    protected boolean handleIntent() {
        return super.handleIntent();
    }
}
