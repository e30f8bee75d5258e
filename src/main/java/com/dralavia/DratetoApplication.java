package com.dralavia;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.variable.object.AppConfig;

import action.ActionHub;
import crypto.CryptoUtil;
import storage.FileStorage;

public class DratetoApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // This must run in attachBaseContext so classes in secondary dex files load before
        // onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These AppConfig values come from resources and must be set before the checks below read
        // productType and appPid.
        AppConfig.appPid = getString(R.string.app_pid);
        AppConfig.appName = getString(R.string.app_name);
        AppConfig.settingDirectory = getString(R.string.setting_directory);
        // If product_type is not an integer, startup fails with NumberFormatException.
        AppConfig.productType = Integer.parseInt((getString(R.string.product_type)));
        AppConfig.setAppSn(getString(R.string.app_sn));
        // The screens read the product id and type under these names too.
        AppConfig.APP_CODE = AppConfig.appCode = AppConfig.productCode = AppConfig.productId = AppConfig.appId = AppConfig.appPid;
        AppConfig.appType = AppConfig.brokerCode = AppConfig.marketType = AppConfig.productType;
        AppConfig.developShowMode = getString(R.string.develop_show_mode);
        // The settings screen reads the modes under this name.
        AppConfig.settingMode = AppConfig.developShowMode;
        // The alert screens read the unique id under these names: they compare it with unique_id's values (FEA, FET,
        // FE1), as the start does.
        AppConfig.accountId = AppConfig.marketCode = getString(R.string.unique_id);

        AppConfig.loginMode = 2;
        AppConfig.secureStorageEnabled = true;
        AppConfig.loginRequired = true;

        // Only product type 100001 sets mainlandProduct and disables ACCInfo.
        if (AppConfig.productType == 100001) {
            AppConfig.mainlandProduct = true;
            ACCInfo.getInstance().setEnabled(false);
        }

        AppConfig.netCheckEnabled = true;
        ACCInfo.getInstance().setContext(this);
        // One switch: the login writes the custom groups' names when the custom list is enabled, and the lists read
        // them unchecked when the broker's settings support it.
        AppConfig.customListEnabled = ActionHub.session.isCustomListSupported();
        // The trade menu offers its order choices when the broker's settings support orders.
        AppConfig.orderEnabled = ACCInfo.getProperty("ORDER_SUPPORTED", "N").equals("Y");

        ACCInfo.getInstance().setAppPid(AppConfig.appPid);
        ACCInfo.getInstance().enableFakeAppValidate = true;

        AppConfig.cacheEnabled = true;

        // Ordinary exceptions are only printed and startup continues. A native-library link
        // failure aborts startup instead.
        try {
            CryptoUtil.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (UnsatisfiedLinkError exc) {
            throw new RuntimeException("Load Jni Error");
        }

        //依 encrypt 設定初始化檔案存取
        FileStorage.init(this, getResources().getBoolean(R.bool.encrypt));

        Properties.getInstance().enableCustomFeature = true;
        AppConfig.safeMode = true;
        Properties.getInstance().enableExtraFeature = true;
        Properties.getInstance().enableAdvancedFeature = true;
    }
}
