/*
 * Turns the three wheels of RegionMainActivity by hand, reads what each wheel shows through its
 * adapter, and checks the toast that confirm shows. shown and field reach private state by
 * reflection, because neither the wheels nor the region map expose it. Each setCurrentItem on a
 * higher wheel is expected to refill the wheels below it from the region data.
 */
package com.zenvavia.aiwriter.region;

import android.widget.Toast;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.region.activity.ChooseRegionActivity;
import com.zenvavia.aiwriter.region.activity.RegionMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;

/** The region chooser reads the asset and confirms the chosen province, city and district. */
@RunWith(RobolectricTestRunner.class)
public class RegionMainActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static String shown(WheelView wheel, int index) {
        // adapter is a private field of WheelView; the item text at the index is read from it.
        return ((ArrayWheelAdapter<?>) field(WheelView.class, wheel, "adapter")).getItemText(index).toString();
    }

    private static Object field(Class<?> owner, Object object, String name) {
        try {
            // getDeclaredField finds only fields declared on owner itself, so owner must be the
            // class that declares the field, even when the object is a subclass.
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so they fail the test with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void turningTheWheelsChangesTheChoiceThatConfirmShows() {
        RegionMainActivity activity = Robolectric.buildActivity(RegionMainActivity.class).setup().get();
        WheelView province = activity.findViewById(R.id.id_province);
        WheelView city = activity.findViewById(R.id.id_city);
        WheelView district = activity.findViewById(R.id.id_district);
        assertEquals("北京市", shown(province, 0));
        assertEquals("东城区", shown(district, 0));

        // Province 1 is 广东省, so the city wheel refills with its cities, starting with 广州市.
        province.setCurrentItem(1);
        assertEquals("广州市", shown(city, 0));
        city.setCurrentItem(1);
        // City 1 is 深圳市, whose districts fill the wheel; district 1 is then 南山区.
        assertEquals("福田区", shown(district, 0));
        district.setCurrentItem(1);

        activity.findViewById(R.id.btn_confirm).performClick();
        // The toast lists province, city, district and the district's code.
        assertEquals("当前选中:广东省,深圳市,南山区,440305", ShadowToast.getTextOfLatestToast());

        // Another city, the district wheel untouched: the new city's first district.
        province.setCurrentItem(2);
        // The district wheel goes back to index 0, so 海曙区 is chosen without touching that wheel.
        city.setCurrentItem(1);
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("当前选中:浙江省,宁波市,海曙区,330203", ShadowToast.getTextOfLatestToast());

        // A province without cities in the data: blank city and district rows.
        ((Map<String, String[]>) field(ChooseRegionActivity.class, activity, "citiesByProvince")).put("广东省", new String[0]);
        // The province wheel is at 2, so moving it to 1 is a change and refills from the emptied
        // map entry.
        province.setCurrentItem(1);
        assertEquals("", shown(city, 0));
        assertEquals("", shown(district, 0));
    }
}
