/*
 * Checks the app's maker-name mappings against fixed tables. Each row gives an announced
 * manufacturer and the brand and store package expected from the CustomApp companion. Samsung
 * model strings are checked against a platform label. A third test checks which kupnp devices
 * Device accepts as compatible. The tests share no state and can run in any order.
 */
package com.veltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltavo.app.CustomApp;
import com.veltavo.app.Device;
import com.veltavo.app.SamsungPlateform;

import kupnp.controlpoint.Service;

import org.junit.Test;

import java.util.List;

/** Brand, store package and Samsung platform from the names a TV announces; compatible-device filter. */
public class BrandMappingTest {

    @Test
    public void brandAndPackageFollowTheFirstMatchingName() {
        // Each row is {announced manufacturer, expected brand, expected package}. The "Sony LG"
        // row pins which brand wins when two brand words match. An unknown maker gives empty
        // strings, not null.
        String[][] cases = {
                {"Samsung Electronics", "Samsung", "com.samremote.view"},
                {"Panasonic", "Panasonic", "com.panaremote.view"},
                {"ACCESS CO., LTD.", "Telefunken", "com.funkenremote.view"},
                {"Philips", "Philips", "com.phil.tv.view"},
                {"Sony Corporation", "Sony", "com.soniremote.view"},
                {"LG Electronics", "LG", "com.lgremote.view"},
                {"Freebox SAS", "FREE", "com.freemote.tv.view"},
                {"Ultralogic", "Grundig", "com.remote.universal.view"},
                {"Roku, Inc.", "Roku", "com.roku.view"},
                {"TCL", "TCL", "com.remote.universal.view"},
                {"TOSHIBA", "Toshiba", "com.valbemex.view"},
                {"Sony LG", "Sony", "com.soniremote.view"},
                {"Unknown maker", "", ""},
        };
        for (String[] c : cases) {
            // The manufacturer is the assertion message, so a failure names its row.
            assertEquals(c[0], c[1], CustomApp.Companion.getBrand(c[0]));
            assertEquals(c[0], c[2], CustomApp.Companion.getPackage(c[0]));
        }
    }

    @Test
    public void samsungPlatformFromTheModelSeriesLetter() {
        // The expected label follows the series letters after the screen size. D, ES and F give
        // SAMSUNG_OS. H and JU give TRANSITION_OS, in lower case too. KS, Q, CU and a text with no
        // model code give TYZEN_OS.
        String[][] cases = {
                {"UE40D5000", "SAMSUNG_OS"}, {"UE46ES6100", "SAMSUNG_OS"}, {"UE40F6400", "SAMSUNG_OS"},
                {"UE40H6400", "TRANSITION_OS"}, {"ue48ju6400", "TRANSITION_OS"},
                {"UE55KS7000", "TYZEN_OS"}, {"QE55Q60R", "TYZEN_OS"}, {"UE43CU7100", "TYZEN_OS"},
                {"Samsung TV", "TYZEN_OS"},
        };
        for (String[] c : cases) assertEquals(c[0], c[1], SamsungPlateform.INSTANCE.getSamsungPlatform(c[0]));
    }

    @Test
    public void compatibleDevicesAreTheWifiBrandsAndOrangeBoxes() {
        for (String maker : new String[] {"Samsung Electronics", "Panasonic", "ACCESS", "Philips", "Sony", "LG Electronics",
                "Freebox", "Ultralogic", "Roku", "TCL", "Continental Edison"}) {
            // Each device is built from a manufacturer alone, with null as the first argument.
            assertTrue(maker, Device.INSTANCE.isCompatibleDevice(new kupnp.controlpoint.Device(null, maker)));
        }
        assertFalse(Device.INSTANCE.isCompatibleDevice(null));
        // TOSHIBA has a brand and package in the first test, yet it is rejected here, so
        // compatibility is not the same check as getBrand.
        assertFalse(Device.INSTANCE.isCompatibleDevice(new kupnp.controlpoint.Device(null, "TOSHIBA")));
        kupnp.controlpoint.Device box = new kupnp.controlpoint.Device("Livebox", "Sagemcom");
        assertFalse(Device.INSTANCE.isCompatibleDevice(box));
        // The same Sagemcom box passes once its service list holds the Orange X_Remote service
        // type, so for this maker the service decides.
        box.setServiceList(List.of(new Service("urn:schemas-orange-com:service:X_Remote:1", "urn:orange-com:serviceId:1")));
        assertTrue(Device.INSTANCE.isCompatibleDevice(box));
    }
}
