/*
 * Requests the runtime permissions listed in the intent's permissions extra. Whatever the user
 * answers, it then sets up device identity and app info and closes itself. The device uuid is
 * taken from DeviceIdentity; failing that, from the uuid preference; failing that, it is generated
 * at random and saved to that preference so later launches reuse it. AppInfo.init runs in each
 * branch once the uuid is settled.
 */
package com.zenvono.pay.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvono.net.util.DeviceIdentity;
import com.zenvono.pay.AppInfo;
import com.zenvono.pay.utils.LogUtil;
import com.zenvono.pay.utils.PrefUtils;

import java.util.UUID;

public class CheckPermissionActivity extends Activity {

    String[] permissions;

    @TargetApi(23)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        // Request code 100 ties the answer to the case handled below. This call needs API 23.
        requestPermissions(permissions, 100);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                LogUtil.e("CheckPermissionActivity", "permissions:" + permissions);
                LogUtil.e("CheckPermissionActivity", "resulst:" + grantResults);
                // The grant results are not inspected. A failure during setup is only logged, and
                // finish still runs.
                try {
                    DeviceIdentity.init(this);
                    if (TextUtils.isEmpty(DeviceIdentity.uuid)) {
                        String uuid = PrefUtils.getString(this, "uuid", "");
                        if (TextUtils.isEmpty(uuid)) {
                            DeviceIdentity.uuid = UUID.randomUUID().toString();
                            LogUtil.e("CheckPermissionActivity", "uuid-gen:" + DeviceIdentity.uuid);
                            PrefUtils.putString(this, "uuid", DeviceIdentity.uuid);
                            AppInfo.init(this);
                        } else {
                            LogUtil.e("CheckPermissionActivity", "uuid-native:" + uuid);
                            DeviceIdentity.uuid = uuid;
                            AppInfo.init(this);
                        }
                    } else {
                        AppInfo.init(this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
