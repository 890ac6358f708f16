package com.zendanor.ConsoletteLib.other.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.zendanor.Consolette.util.command.InputSource;
import com.zendanor.Consolette.util.command.Language;
import com.zendanor.ConsoletteLib.constant.DeviceResionType;
import com.zendanor.ConsoletteLib.dsddevice.DSDDevice;
import com.zendanor.ConsoletteLib.dsddevice.DSDDeviceManager;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetMVStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.GetSIStatus;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetInputSource;
import com.zendanor.ConsoletteLib.other.dsdmscommand.SetMasterVolume;
import com.zendanor.ConsoletteLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.ConsoletteLib.other.http.HttpController;
import com.zendanor.ConsoletteLib.other.http.HttpEventListener;
import com.zendanor.ConsoletteLib.other.http.HttpResult;

import device.DeviceStandIn;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's command layer (HttpController, ApiOperation, CommandArray, dsdmscommand) against the
 * device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProtocolTest {

    private static final String ADDRESS = "127.0.0.2";

    private DeviceStandIn mUnit;
    private DSDDevice mDevice;

    /** Records the outcome of one ApiOperation post. */
    private static class Reply implements ApiOperation.OnApiOperationResult {
        /**
         * Stays null unless onSuccess ran. mError stays false unless onError ran.
         */
        CommandArray mArray;
        boolean mError;

        public void onSuccess(CommandArray array) {
            mArray = array;
        }

        public void onError() {
            mError = true;
        }
    }

    @Before
    public void setUp() {
        mUnit = DeviceStandIn.start(ADDRESS, "Living Room", null);
        mDevice = new DSDDevice("uuid:unit-2", "Living Room", "", ADDRESS, mUnit.macAddress(), "", true);
        // The current device points the command layer at this unit. tearDown clears it before
        // stopping the unit, so no later test sees a device whose unit is gone.
        DSDDeviceManager.Instance().setCurrentDevice(mDevice);
    }

    @After
    public void tearDown() {
        DSDDeviceManager.Instance().setCurrentDevice(null);
        mUnit.stop();
    }

    /** Fetches the device information and parses it into the current device. */
    private DeviceInformation readDeviceInformation() {
        final HttpResult[] got = new HttpResult[1];
        HttpController http = new HttpController();
        // onError does nothing, so a failed fetch leaves got[0] null and shows up as an exception
        // on the next line.
        http.setListener(new HttpEventListener() {
            public void onSuccess(HttpResult result) {
                got[0] = result;
            }

            public void onError(HttpResult result) {
            }
        });
        http.getDeviceInfomation(ADDRESS, 2);
        return mDevice.createDeviceInfomation(got[0].xml);
    }

    private Reply post(ApiCommand... cmds) {
        // Every command goes into one CommandArray, which is sent as one post.
        CommandArray array = new CommandArray();
        for (ApiCommand cmd : cmds) {
            array.addCommands(cmd);
        }
        Reply reply = new Reply();
        ApiOperation.getInstance().post(ADDRESS, reply, array);
        return reply;
    }

    @Test
    public void deviceInformationIsParsed() {
        DeviceInformation info = readDeviceInformation();

        assertEquals(60, info.getMaxVolume());
        assertEquals(DeviceResionType.EU, info.getInduce());
        assertEquals(mUnit.macAddress(), info.getMacAddress());
        // The parsed languages match the unit's comma-separated "languages" entry, in the same
        // order.
        assertEquals(Arrays.asList(mUnit.get("languages").split(",")), info.getLanguages());
        for (String name : info.getLanguages()) {
            // Boot turns every listed name into a Language.Type and throws on an unknown one.
            Language.Type.getDevInfoObject(name);
        }
        // The whole map is compared, so an extra or missing input source fails the test just as a
        // wrong name does.
        Map<String, String> sources = new HashMap<String, String>();
        sources.put("26", "Internet Radio");
        sources.put("28", "Dock");
        sources.put("27", "USB");
        sources.put("10", "AUX");
        sources.put("25", "Media Library");
        assertEquals(sources, info.getInputSources());
    }

    @Test
    public void setThenGetShowsNewValue() {
        readDeviceInformation();
        SetMasterVolume volume = new SetMasterVolume();
        // The volume is given as a format and a number, and the unit later reports it as "35" with
        // an ABSOLUTE display type.
        volume.setParameter("%03d", 35);
        SetInputSource source = new SetInputSource();
        source.setParameter(InputSource.Type.USB.getString());
        assertFalse(post(volume, source).mError);

        // The get is sent as a second post, after the post that carried both sets has returned.
        Reply reply = post(new GetMVStatus(), new GetSIStatus());

        // findCmd looks up a command in the answered array by its command name, and that command
        // holds the parsed values.
        GetMVStatus mv = (GetMVStatus) reply.mArray.findCmd("GetMVStatus");
        assertEquals("35", mv.getVolume().getVolume());
        assertEquals("ABSOLUTE", mv.getVolume().getDispType());
        GetSIStatus si = (GetSIStatus) reply.mArray.findCmd("GetSIStatus");
        assertEquals("USB", si.getInputSource().getFunction());
        // The source name comes from the unit's "name.USB" entry.
        assertEquals(mUnit.get("name.USB"), si.getInputSource().getName());
    }

    @Test
    public void unknownRefusedOrUnansweredCommandsReachOnError() {
        readDeviceInformation();
        // A volume above the unit's MaxVolume is refused and changes nothing.
        SetMasterVolume tooLoud = new SetMasterVolume();
        // 61 is one above the MaxVolume of 60 read earlier. The unit keeps its starting volume of
        // 20.
        tooLoud.setParameter("%03d", 61);
        assertTrue(post(tooLoud).mError);
        assertEquals("20", mUnit.get("volume"));

        // One unknown command fails the whole array, the answered Get with it.
        ApiCommand unknown = new ApiCommand() {
            {
                // The instance initializer makes a status-response command with a control command
                // that the unit does not know.
                apiType = WEB_API_TYPE.WEB_API_TYPE_RESP_STS;
                controlCmd = "GetPartyMode";
            }
        };
        assertTrue(post(new GetMVStatus(), unknown).mError);

        // A post to a unit that no longer answers also ends in onError.
        mUnit.setAnswering(false);
        assertTrue(post(new GetMVStatus()).mError);
    }
}
