/*
 * Settings screen. initView finds the gesture-manager row and makes this fragment its click
 * listener, so tapping the row opens GestureManagerActivity. Permission items follow one pattern.
 * If the permission is missing, a dialog sends the user to the system overlay-permission screen
 * for a result. Once it is granted, the item is checked and a boolean preference is stored as
 * true.
 */
package privovan.icboard.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import privovan.icboard.R;
import privovan.icboard.activity.GestureManagerActivity;
import privovan.icboard.utils.PermissionUtil;
import privovan.icboard.utils.PrefUtil;
import privovan.icboard.view.SettingItem;

public class SettingFragment extends BaseFragment implements View.OnClickListener{

    private SettingItem settingItem_openVoice;
    private RelativeLayout mGetsture_manager;

    /**
     * Request codes tell onActivityResult which settings screen returned; only VOICE_REQUEST_CODE
     * is handled there.
     */
    private final int WINDOW_REQUEST_CODE = 291;

    private final int VOICE_REQUEST_CODE = 292;
    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_setting, null);
        initItem(view);
        initEvent();
        return view;
    }

    private void initEvent() {
        // initItem has to run before this, since the gesture-manager row is only found there.
        if (settingItem_openVoice != null) {
            settingItem_openVoice.setOnClickListener(this);
        }
        mGetsture_manager.setOnClickListener(this);
    }

    private void initItem(View view) {
        mGetsture_manager = view.findViewById(R.id.gesture_manager);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; any id other than gesture_manager is ignored.
        switch (v.getId()) {
            case R.id.gesture_manager:
                startActivity(new Intent(mActivity, GestureManagerActivity.class));
                break;
        }
    }

    /**
     * 打开悬浮窗权限
     */
    private void openSettingItem(final String permission, String title, final SettingItem settingItem, final int requestCode, final String preferenceKey) {
        // If the permission is already held, no dialog is shown: the item is checked and
        // preferenceKey is saved as true at once.
        if (!PermissionUtil.havePermission(mActivity, permission)) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(title)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
                            // Started from the fragment, so the result returns to this fragment's
                            // onActivityResult with requestCode.
                            startActivityForResult(intent, requestCode);
                        }
                    })
                    .show();
        } else {
            settingItem.setCheck(true);
            PrefUtil.pushBoolan(mActivity, preferenceKey, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VOICE_REQUEST_CODE) {
            // The permission is checked again on return. The switch and the openVoice preference
            // are set only if it is now granted.
            if (!PermissionUtil.havePermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(mActivity, "您还没有开启权限", Toast.LENGTH_SHORT).show();
            } else {
                settingItem_openVoice.setCheck(true);
                PrefUtil.pushBoolan(mActivity, "openVoice", true);
            }
        }
    }
}
