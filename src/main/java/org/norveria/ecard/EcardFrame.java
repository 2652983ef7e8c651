/*
 * Hosts the e-card screen: a toolbar with an up arrow and three swipeable pages (the consumption
 * chart below plus two others), opening on the middle page. The options menu shares a screenshot,
 * reports the card as lost or shows how to recover it, and leaves the screen. The loss_card flag
 * in the login preferences records whether the card was reported lost and decides which dialog the
 * loss item opens. Both the up arrow and back cancel every pending request on the shared HTTP
 * client before leaving.
 */
package org.norveria.ecard;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;

import org.apache.http.Header;
import org.jsoup.nodes.Document;
import org.norveria.ecard.util.EcardBgTask;
import org.norveria.ecard.web.LossWebPage;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.adapter.FragmentAdapter;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.share.Share;
import org.norveria.util.HttpManager;
import org.norveria.util.NetworkHelper;

public class EcardFrame extends BaseActivity{

    /**
     * Holds the dialog being shown so its button listeners can cancel it; each dialog method
     * replaces it.
     */
    MyAlertDialog alertDialog;
    @Bind(R.id.viewpager)
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecard_frame);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.app_name_ecard));

        setupTabs();

    }

    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), null);

        adapter.addFragment(new EcardLineChart(), "");
        adapter.addFragment(new EcardUserDetail(), "");
        adapter.addFragment(new EcardConsumeMain(), "");
        viewPager.setAdapter(adapter);
        // With three pages, an offscreen limit of 2 keeps both neighbours of the middle page
        // alive, so all fragments stay created and swiping does not rebuild the chart page and
        // restart its loading.
        viewPager.setOffscreenPageLimit(2);

        // Index 1 is the middle page; this must follow setAdapter, or there are no items to
        // select.
        viewPager.setCurrentItem(1);

        // Linking after the adapter and current item are set lets the tab layout build its tabs
        // from the adapter and select the matching one.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ecard_main,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.share:
                Share share = new Share(this);
                share.shareScreen("我正在使用i西科查询我的一卡通消费信息，还有图表展示哟，小伙伴们快来试试吧！");
                break;
            // When the card is already marked lost, the loss item's title is blanked before the
            // submenu opens; selecting it still reaches showLossDialog, which then shows the
            // recovery dialog.
            case R.id.action_more:
                //Show loss card or find card.
                if (EcardLogin.prefs.getBoolean("loss_card",false)){
                    item.getSubMenu().findItem(R.id.loss).setTitle("");
                }
                break;
            case R.id.loss:
                showLossDialog();
                break;
            case android.R.id.home:
                // Unlike back, the up arrow also wipes the stored e-card data through EcardBgTask
                // before finishing.
                HttpManager.getInstance().getPlainClientAlt().cancelAllRequests(true);
                new EcardBgTask(getApplicationContext()).clearAllData();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Every handled item returns true so the default handling does not run as well.
        return true;
    }

    /**
     * Each call builds one dialog: the loss confirmation while loss_card is false, otherwise the
     * recovery dialog.
     */
    private void showLossDialog() {
        if (!EcardLogin.prefs.getBoolean("loss_card",false)) {
            alertDialog = new MyAlertDialog(this);
            alertDialog.show();
            alertDialog.setTitle("");
            alertDialog.setMessage("警告！挂失后不能在手机中解挂！\n确定要挂失吗？");
            alertDialog.setLeftButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                    // Offline, no request is sent and the flag stays false, so the user can try
                    // again.
                    if (!NetworkHelper.isAnyNetworkConnected(EcardFrame.this)){
                        Toast.makeText(EcardFrame.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }else {
                        HttpManager.getInstance().getPlainClientAlt().sendRequest(new LossWebPage(){
                            @Override
                            public void onDocumentSuccess(int statusCode, Header[] headers, Document document) {
                                // Only this success callback writes loss_card here; it then sends
                                // the user back to the login screen and closes this one.
                                super.onDocumentSuccess(statusCode, headers, document);
                                SharedPreferences.Editor editor = EcardLogin.prefs.edit();
                                editor.putBoolean("loss_card",true);
                                // apply writes to disk in the background, but the in-memory
                                // preferences already hold true when the login screen starts.
                                editor.apply();
                                Intent intent = new Intent();
                                intent.setClass(EcardFrame.this,EcardLogin.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }
            });
            // The right button only dismisses, leaving the flag untouched.
            alertDialog.setRightButton("",new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });
        }else {
            showFindDialog();
        }
    }

    /**
     * The message joins two string resources with a line break; its single button only closes the
     * dialog.
     */
    private void showFindDialog(){
        alertDialog = new MyAlertDialog(this, true);
        alertDialog.show();
        alertDialog.setTitle("");
        alertDialog.setMessage(getResources().getString(R.string.ecard_find1)+"\n"+getResources().getString(R.string.ecard_find2));
        alertDialog.setLeftButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Starts another app's activity by an explicit package and class name taken from string
     * resources; if starting fails, for instance because that app is missing, the error is logged
     * and a long toast is shown.
     */
    private void openAlipay(){
        String alipay = getResources().getString(R.string.package_alipay);
        String alipayClass = getResources().getString(R.string.class_alipay);
        ComponentName componentName = new ComponentName(alipay,alipayClass);

        try{
            Intent intent = new Intent();
            intent.setComponent(componentName);
            startActivity(intent);
        }catch (Exception e){
            Log.e("",e.getMessage());
            Toast.makeText(this, getResources().getString(R.string.ecard_rechange), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Back only cancels pending requests before the default behaviour; the stored data is kept.
     */
    @Override
    public void onBackPressed() {
        HttpManager.getInstance().getPlainClientAlt().cancelAllRequests(true);
        super.onBackPressed();
    }
}
