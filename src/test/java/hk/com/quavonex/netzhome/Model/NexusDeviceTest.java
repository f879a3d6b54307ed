/*
 * Robolectric tests of device parsing: a device built from JSON whose features string is
 * "A0000005" must report five sub-devices with buzzer and timer, and product code "20" must map to
 * the light type.
 */
package hk.com.quavonex.netzhome.Model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How a device's kind and capabilities are read from the cloud's device data. */
@RunWith(RobolectricTestRunner.class)
public class NexusDeviceTest {

    @Test
    public void featuresFrom80000000UpKeepTheirFlagsAndPlugCount() throws Exception {
        // Only id and features are given, so the constructor must accept every other key being
        // absent.
        NexusDevice socket = new NexusDevice(new JSONObject("{\"id\":\"NZH0011A0000001\",\"features\":\"A0000005\"}"));
        assertEquals(5, socket.numberOfSubDevice);
        assertTrue(socket.haveBuzzer && socket.haveTimer);
    }

    @Test
    public void productCode20IsALight() {
        assertEquals(NexusDevice.DeviceType.DeviceLight, DeviceManager.checkDeviceTypeByProductCode("20"));
    }
}
