/*
 * Sets up process-wide configuration and the ad SDK when the application starts. A static block
 * fills a shared, synchronized, insertion-ordered map of string settings before any instance
 * exists. onCreate hands that map to the init of com.veltavo.app.CustomApp's companion, then
 * initializes Mobile Ads and applies a request configuration listing test device ids.
 */
package com.valbemex.manager;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomApp extends Application {

    /**
     * The synchronized wrapper serializes access from several threads, and LinkedHashMap keeps
     * keys in the order the static block puts them.
     */
    public static final Map<String,String> mapConfig = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Ad requests from these device ids are treated as test requests once onCreate applies the
     * configuration.
     */
    final ArrayList<String> testDeviceIds = new ArrayList<String>(Arrays.asList(
            new String[] {
                    "B3EEABB8EE11C2BE770B684D95219ECB",
                    "998C76FDF54ACDC19095CCEC1D6C1056",
                    "7369CD0DB31B1293422AEC464A28066E",
                    "52E3A0D2C4EE7A3C4D4BFAF946678D5C",
                    "25A8A23B901F3FABB71CCEE1A3FDF32B",
                    "AC84F85ED3D4578D983A242C71E3A704"}));

    static{
        // Important afin que lapp Discovery fonctionne quil posséde de bonnes clés / id !
        mapConfig.put("MANUFACTURER","toshiba");
        mapConfig.put("ADMOB_ID_TELECOMMANDE","ca-app-pub-0000000000000000/0000000001");
        mapConfig.put("ADMOB_INTER","ca-app-pub-0000000000000000/0000000002");
        mapConfig.put("ADMOB_NATIVE","ca-app-pub-0000000000000000/0000000003");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The static block has already run by now, so the map passed here holds every entry it
        // puts.
        com.veltavo.app.CustomApp.Companion.init(this,mapConfig);

        MobileAds.initialize(this);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

    }
}
