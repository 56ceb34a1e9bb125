/*
 * Base for the SDK's screens. onCreate inflates a shared frame holding a title bar (back icon,
 * close icon, title text) and a container. It asks the subclass for its title through
 * getAnfanTitle and for its body through onCreateView, inserts the body into the container, then
 * runs the initViews and initData hooks in that order. Each instance joins the static sActivities
 * list in onCreate and leaves it in onDestroy, so the close icon can end every tracked screen
 * through finishAll. The class also forwards lifecycle and touch events to Bugout and turns off
 * transition animations.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.RedDotManager;
import com.zenvono.pay.utils.ResourceUtil;
import com.testin.agent.Bugout;
import com.testin.agent.BugoutConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    private LinearLayout container;
    private ImageView backView, closeView;
    private TextView titleText;
    private View titleView;

    /**
     * Shared by all subclasses: entries are added in onCreate, removed in onDestroy and dropped
     * together in finishAll.
     */
    public static List<BaseActivity> sActivities = new ArrayList<>();

    public abstract String getAnfanTitle();

    public abstract View onCreateView();

    /**
     * Reused by showShortToast and cancelToast; showToast builds its own toast, which this field
     * never holds.
     */
    private Toast toast;//该Toast一直复用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBugout();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        sActivities.add(this);
        RelativeLayout root = (RelativeLayout) View.inflate(this, ResourceUtil.getLayoutId(this, "activity_container"), null);
        titleView = root.findViewById(ResourceUtil.getId(this, "anfan_title"));
        titleText = titleView.findViewById(ResourceUtil.getId(this,
                "anfan_title_tv"));
        backView = titleView.findViewById(ResourceUtil.getId(this, "iv_back"));
        backView.setOnClickListener(this);
        closeView = titleView.findViewById(ResourceUtil.getId(this, "iv_close"));
        closeView.setOnClickListener(this);
        // The title is set before onCreateView runs, so subclasses must be able to answer
        // getAnfanTitle from the intent or resources alone.
        titleText.setText(getAnfanTitle());
        container = root.findViewById(ResourceUtil.getId(this,
                "anfan_container"));
        View contentView = onCreateView();
        if (contentView != null) {
            // Index 1 places the body after the container's first child, so the layout must
            // already hold at least one child. Weight 1 gives the body the space left over.
            // setContainerBackgroundWhite finds the body again by the same index.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            container.addView(contentView, 1, params);
            setContentView(root);
        }
        // The hooks run after the body is attached, so fields assigned in onCreateView are ready
        // in initViews and initData.
        initViews();
        initData();
    }

    private void initBugout() {
        Bugout.init(new BugoutConfig.Builder(this)
                .withAppKey("YOUR_BUGOUT_APP_KEY")
                .withErrorActivity(true)
                .withCollectNDKCrash(true)
                .withOpenCrash(true)
                .withOpenEx(true)
                .withQAMaster(false)
                .withCloseOption(false)
                .withLogCat(false)
                .build());
    }

    /**
     * 设置容器背景为白
     */
    public void setContainerBackgroundWhite() {
        if (container.getChildAt(1) != null) {
            container.getChildAt(1).setBackgroundResource(ResourceUtil.getDrawableId(this, "af_charge_bg"));
        }
    }

    public static void finishAll() {
        // finish only schedules destruction, so the removal in onDestroy does not shrink the list
        // during this loop; clear then drops every entry at once.
        for (int i = 0; i < sActivities.size(); i++) {
            Activity activity = sActivities.get(i);
            if (activity != null) {
                if (activity instanceof UCenterActivity) {
                    RedDotManager.getInstance().release();
                }
                activity.finish();
            }
        }
        sActivities.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sActivities.remove(this);
    }

    @Override
    public void onClick(View v) {
        // Subclasses register this activity as the listener for their own views, so any view other
        // than the two title icons is routed to onMyClick.
        if (v == backView) {
            onBackPressed();
        } else if (v == closeView) {
            finishAll();
        } else {
            onMyClick(v);
        }
    }

    protected void onMyClick(View v) {

    }

    protected void initViews() {

    }

    protected void initData() {

    }

    public LinearLayout getContainer() {
        return container;
    }

    protected ImageView getBackView() {
        return backView;
    }

    protected ImageView getCloseView() {
        return closeView;
    }

    public BaseActivity getActivity() {
        return this;
    }

    public void setAnfanTitleVisibility(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAnfanBackGameVisibility(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View findViewByName(View parent, String name) {
        return parent.findViewById(ResourceUtil.getId(getActivity(), name));
    }

    public View inflateViewByXML(String layoutName) {
        return View.inflate(getActivity(), ResourceUtil.getLayoutId(getActivity(), layoutName), null);

    }

    public int getStringId(String name) {
        return ResourceUtil.getStringId(getActivity(), name);
    }
    /**
     * Looks the string up by resource name. This overloads the framework's getString(int), which
     * setTitleText(int) still uses.
     */
    public String getString(String name) {
        return getResources().getString(getStringId(name));
    }

    public void setTitleText(String title) {
        if (!TextUtils.isEmpty(title) && titleText != null) {
            titleText.setText(title);
        }
    }

    public void setTitleText(int strResId) {
        // Zero is not a valid resource id, so it is ignored, just as an empty string is ignored by
        // the other overload.
        if (strResId != 0 && titleText != null) {
            titleText.setText(getString(strResId));
        }
    }

    public String getTag() {
        return this.getClass().getSimpleName();
    }

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void showShortToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            // The first call creates the shared toast. Later calls replace its text, so quick
            // successive messages update one toast instead of queueing several.
            if (toast == null) {
                toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    }

    /**
     * 当按下返回健的时候，要取消当前的Toast
     */

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancelToast();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes finishing, and both start overrides below, run
        // without transitions.
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugout.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugout.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugout.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }



    public boolean activityIsAvailable() {
        // getActivity returns this, so the result is true exactly while the activity is not
        // finishing. The request callbacks check it before touching a dialog.
        return getActivity() != null && !getActivity().isFinishing();
    }
}
