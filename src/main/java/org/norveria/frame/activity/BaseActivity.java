/*
 * Common base for the app's screens. On Android 4.4 and later it tints the status bar with the
 * theme's colorPrimary, and it turns on the action bar's Up button when an action bar exists. Both
 * setContentView forms end in the View overload, which binds ButterKnife once the content is in
 * place. Tapping Up finishes the screen.
 */
package org.norveria.frame.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import org.norveria.frame.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android 4.4及以上把statusbar设为当前的主题颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);

            TypedValue primaryColor = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, primaryColor, true);
            // The resolved attribute value is the colour itself, read from primaryColor.data.
            tintManager.setStatusBarTintColor(primaryColor.data);
        }

        if(getSupportActionBar() != null) {
            // Enable the Up button
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent, then goes through the View overload so ButterKnife binding also
        // happens for layout ids.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Binding must follow super.setContentView, because the views it looks up exist only after
        // the content is set.
        ButterKnife.bind(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //点击返回按钮时关闭当前界面
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
