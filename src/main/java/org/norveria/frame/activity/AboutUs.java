/*
 * Shows the about screen: it reads the installed version name, shows it, and asks the server for
 * the newest release of the client, sent as plugin id 1000. When the reply carries a newer
 * version, the callback stores it in latestPlugin and makes the new_version label visible. That
 * label's visibility is the only flag checkForUpdate reads to choose between an "already latest"
 * dialog and the update dialog. onClick sends the other rows to sharing, the team and learn-more
 * screens, or opens two URL strings from resources in a viewer.
 */
package org.norveria.frame.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.norveria.api.model.PluginInfo;
import org.norveria.api.model.PluginList;
import org.norveria.api.model.Status;
import org.norveria.api.response.AsyncJsonApiResponseHandle;
import org.norveria.frame.R;
import org.norveria.frame.network.UpdateFrame;
import org.norveria.frame.util.FrameUtils;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.share.Share;
import org.norveria.util.HttpManager;

public class AboutUs extends BaseActivity implements OnClickListener{

    /**
     * Hidden or shown by the version-check callback; checkForUpdate treats GONE as "no update".
     */
    TextView newVersionView;
    /**
     * Filled in onCreate; stays null if the package lookup fails, and is then both sent to the
     * server and compared as null.
     */
    String versionName;
    /**
     * Set only in a successful version check that returned at least one plugin; showUpdateDialog
     * dereferences it.
     */
    PluginInfo latestPlugin;
    /**
     * Holds the most recent dialog so the button listeners can cancel it.
     */
    MyAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_about_us);
        RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.update);
        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.share);
        RelativeLayout developersLayout = (RelativeLayout) findViewById(R.id.developers);
        RelativeLayout learnMoreLayout = (RelativeLayout) findViewById(R.id.learn_more);
        newVersionView = (TextView) findViewById(R.id.new_version);
        TextView visionText = (TextView) findViewById(R.id.vision_text);
        TextView officialWebsite = (TextView) findViewById(R.id.official_website);
        TextView sinaWeibo = (TextView) findViewById(R.id.sina_weibo);

        updateLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        developersLayout.setOnClickListener(this);
        learnMoreLayout.setOnClickListener(this);
        officialWebsite.setOnClickListener(this);
        sinaWeibo.setOnClickListener(this);
        //版本名
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            visionText.setText("V "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must run after versionName is read, because the request sends it and the reply is
        // compared against it.
        checkLatestVersion();
    }


    @Override
    public void onClick(View v) {
        // One Intent serves every case: the screen rows set a target class, the link rows set
        // ACTION_VIEW plus a parsed URI.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.update:
                checkForUpdate();
                break;
            case R.id.share:
                Share share = new Share(this);
                share.shareDefault();
                break;
            case R.id.developers:
                i.setClass(this, TeamInfo.class);
                startActivity(i);
                break;
            case R.id.learn_more:
                i.setClass(this, LearnMore.class);
                startActivity(i);
                break;
            case R.id.official_website:
                String iswustUrl = this.getResources().getString(R.string.iswust_official_website);
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(iswustUrl));
                startActivity(i);
                break;

            case R.id.sina_weibo:
                String sinaWeiboUrl = this.getResources().getString(R.string.sina_weibo);
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(sinaWeiboUrl));
                startActivity(i);
                break;
            default:
                break;

        }
    }


    private void checkLatestVersion() {
        // The request list holds a single entry, the client itself, so the reply is expected to
        // describe only that entry.
        PluginList pluginList = new PluginList();
        PluginInfo info = new PluginInfo();
        //客户端自身的插件id为1000
        info.setPlugin_id(1000);
        info.setPlugin_version(versionName);
        pluginList.addPlugin(info);
        //查询客户端的最新版本
        HttpManager.getInstance().getApi().updatePlug(pluginList,
                new AsyncJsonApiResponseHandle(PluginList.class){
                    @Override
                    public void onStatusWithData(Status status, Object data) {
                        // On any non-success status nothing changes, so the label keeps whatever
                        // visibility the layout gave it.
                        if(status == Status.SUCCESS){
                            PluginList pluginList = (PluginList) data;
                            Log.i("syncUserPlug",pluginList.toString());
                            // An empty or missing list is ignored, leaving latestPlugin unset.
                            if(pluginList.getPlugin_list()!=null &&
                                    pluginList.getPlugin_list().size()!=0){
                                // Only the first returned plugin is read, matching the single
                                // plugin sent.
                                latestPlugin = pluginList.getPlugin_list().get(0);
                                String remoteVersion = latestPlugin.getPlugin_version();
                                // isNewerVersion receives the local version first and the remote
                                // one second; the label is hidden whenever the remote version does
                                // not count as newer.
                                if(FrameUtils.isNewerVersion(versionName, remoteVersion)){
                                    newVersionView.setVisibility(View.VISIBLE);
                                    newVersionView.setText("V" + remoteVersion);
                                }else{
                                    newVersionView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    private void checkForUpdate(){
        // GONE means no newer version was found.
        if(newVersionView.getVisibility()==View.GONE){
            dialog = new MyAlertDialog(this, true);
            dialog.show();
            dialog.setTitle("更新提示");
            dialog.setMessage("已经是最新版本！");
            dialog.setLeftButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }else{
            // While UpdateFrame reports a download in progress, only a toast is shown, so a second
            // download cannot be started from here.
            if(UpdateFrame.getInstance().withContext(this).isDownloading()){
                Toast.makeText(this,R.string.downloading, Toast.LENGTH_SHORT).show();
            }else{
                showUpdateDialog(latestPlugin);
            }


        }
    }

    private void showUpdateDialog(final PluginInfo info){
        String updateMessage = info.getPlugin_update_message();
        String version = info.getPlugin_version();
        // Builds app name + version + "版", a blank line, then the server's notes; with version
        // "2.1" the first line reads "<app name>2.1版".
        updateMessage = getResources().getString(R.string.app_name)+
                version+"版\n\n"+updateMessage;
        dialog = new MyAlertDialog(this);
        dialog.show();
        dialog.setTitle("更新提示");
        dialog.setMessage(updateMessage);
        dialog.setLeftButton("后台更新", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the storage check, so it goes away whether or not
                // the download starts.
                dialog.cancel();
                //检测sd卡
                if(!FrameUtils.isExternalStorageMounted()){
                    // Without mounted external storage the download is not started and only a
                    // toast is shown.
                    Toast.makeText(AboutUs.this,R.string.no_sdcard, Toast.LENGTH_SHORT).show();
                }else
                    UpdateFrame.getInstance().withContext(AboutUs.this).startDownload(info);
            }
        });
        dialog.setRightButton("下次再说", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }



}
