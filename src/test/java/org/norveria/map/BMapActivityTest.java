/*
 * Opens `BMapActivity` under Robolectric with the user's position taken from a system property,
 * then drives it the way a user would: marker and map clicks, search queries and suggestions, the
 * overflow menu, zoom changes and the location button. Each test then reads back the `BaiduMap`
 * state (overlays, map type, status target, info window) and the activity's views. `@Before`
 * builds a fresh activity and drains the main looper, and `@After` clears the property.
 */
package org.norveria.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norveria.frame.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The campus map on the map and location stand-ins; the user stands 0.001° north of the library. */
@RunWith(RobolectricTestRunner.class)
public class BMapActivityTest {

    private BMapActivity map;
    private BaiduMap baiduMap;

    @Before
    public void startMap() {
        // Given as "lat,lng" and set before the activity is built; the first test expects this
        // latitude in the map's location data.
        System.setProperty("norveria.location", "31.541706,104.702016");
        map = Robolectric.buildActivity(BMapActivity.class).setup().get();
        // Runs work posted to the main looper, so the assertions see the activity fully set up.
        shadowOf(Looper.getMainLooper()).idle();
        baiduMap = map.baiduMap;
    }

    @After
    public void clearLocation() {
        // Cleared so that the fixed position does not carry into other tests in the same JVM.
        System.clearProperty("norveria.location");
    }

    @Test
    public void mapShowsPlacesFindsThemAndSharesAPicture() {
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, baiduMap.getMapType());
        // Six overlays, one marker per place, are present before any search adds pins.
        assertEquals(6, baiduMap.getOverlays().size());
        assertNotNull(((Marker) baiduMap.getOverlays().get(0)).getIcon().bitmap);
        assertEquals(31.541706, baiduMap.getLocationData().latitude, 1e-9);

        map.onMarkerClick(marker("图书馆"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.id_marker_info).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.locat_mode).getVisibility());
        assertEquals("图书馆", text(R.id.info_name));
        // The user stands 0.001° of latitude north of the library: 6371000 m × π/180 × 0.001 ≈
        // 111.19 m, shown with two decimals.
        assertEquals("距离为：111.19米", text(R.id.info_distance));
        assertEquals("借书、还书和自习", text(R.id.info_note));
        assertEquals(R.drawable.ic_map_place_yifulibrary,
                shadowOf(((ImageView) map.findViewById(R.id.info_img)).getDrawable()).getCreatedFromResId());
        map.onMapClick(new LatLng(31.54, 104.70));
        assertEquals(View.GONE, map.findViewById(R.id.id_marker_info).getVisibility());

        SearchView search = (SearchView) map.findViewById(R.id.action_search);
        // One place matches, and clicking the suggestion fills in its full name, adds an
        // `ic_map_mark` pin as the last overlay and centres the map on it.
        search.setQuery("食堂", false);
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        map.onSuggestionClick(0);
        assertEquals("第一食堂", search.getQuery().toString());
        assertEquals(R.drawable.ic_map_mark, ((Marker) last()).getIcon().resourceId);
        assertEquals(31.536480, baiduMap.getMapStatus().target.latitude, 1e-9);

        Menu more = more();
        more.performIdentifierAction(R.id.id_menu_map_type, 0);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, baiduMap.getMapType());
        // The count is back to six after switching the type, so the pin added by the suggestion is
        // no longer among the overlays.
        assertEquals(6, baiduMap.getOverlays().size());
        more.performIdentifierAction(R.id.id_menu_map_heatmap, 0);
        assertTrue(baiduMap.isBaiduHeatMapEnabled());
        more.performIdentifierAction(R.id.id_menu_share, 0);
        assertEquals("抱歉,分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** A closed map leaves no receiver of the location switch behind; the open one keeps its own. */
    @Test
    public void aClosedMapStopsListeningForTheLocationSwitch() {
        // A second activity is run through its whole lifecycle; afterwards one receiver for
        // `ACTION_START` remains, the one from the activity still open since `@Before`.
        Robolectric.buildActivity(BMapActivity.class).setup().pause().stop().destroy();
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction(LoactionContext.StatusListener.ACTION_START))
                receivers++;
        assertEquals(1, receivers);
    }

    @Test
    public void moreMenuNamesTheOtherModeAndTogglesBack() {
        // The item's title names the mode it would switch to, so it reads "普通地图" while the map is
        // satellite.
        assertEquals("普通地图", more().findItem(R.id.id_menu_map_type).getTitle());
        more().performIdentifierAction(R.id.id_menu_map_type, 0);
        more().performIdentifierAction(R.id.id_menu_map_heatmap, 0);
        assertEquals("卫星地图", more().findItem(R.id.id_menu_map_type).getTitle());
        assertEquals("关闭热力图", more().findItem(R.id.id_menu_map_heatmap).getTitle());
        more().performIdentifierAction(R.id.id_menu_map_type, 0);
        more().performIdentifierAction(R.id.id_menu_map_heatmap, 0);
        // Toggling each item twice returns the map to satellite with the heat map off.
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, baiduMap.getMapType());
        assertEquals(false, baiduMap.isBaiduHeatMapEnabled());
        assertEquals("开启热力图", more().findItem(R.id.id_menu_map_heatmap).getTitle());
    }

    @Test
    public void placesShowFromTheZoomOfTheirGrade() {
        // Visibility follows the zoom alone: 15.5 shows one place, 17.5 five and 18 all six, and
        // going back to 16.5 restores the first three; the lists follow overlay order.
        assertEquals(Arrays.asList("图书馆", "行政楼", "体育场"), visiblePlaces());
        zoom(15.5f);
        assertEquals(Arrays.asList("图书馆"), visiblePlaces());
        zoom(17.5f);
        assertEquals(Arrays.asList("图书馆", "行政楼", "中心湖", "东门", "体育场"), visiblePlaces());
        zoom(18f);
        assertEquals(6, visiblePlaces().size());
        zoom(16.5f);
        assertEquals(Arrays.asList("图书馆", "行政楼", "体育场"), visiblePlaces());
    }

    @Test
    public void searchMatchesNameOrNoteOfTheTrimmedKeyword() {
        // The keyword is trimmed and matched against each place's note as well as its name; column
        // 1 of the cursor holds the name.
        Cursor byNote = map.markerManager.search(" 借书 ");
        assertEquals(1, byNote.getCount());
        byNote.moveToFirst();
        assertEquals("图书馆", byNote.getString(1));
        // "门" is in the name 东门 and in the note of 行政楼 (学校各部门办公)
        assertEquals(2, map.markerManager.search("门").getCount());

        map.onQueryTextSubmit("门");
        // A submit adds one pin per match on top of the six places (6 + 2 = 8), and `onClose`
        // removes them again.
        assertEquals(8, baiduMap.getOverlays().size());
        assertEquals(31.541390, baiduMap.getMapStatus().target.latitude, 1e-9);
        map.onClose();
        assertEquals(6, baiduMap.getOverlays().size());

        // With no match, no pin is added and the search error string is shown as a toast.
        map.onQueryTextSubmit("游泳馆");
        assertEquals(6, baiduMap.getOverlays().size());
        assertEquals(map.getString(R.string.map_search_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchPinTellsItsDistanceAndPlacesWithoutPictureOpenNoPanel() {
        // Clicking a search pin opens an info window with the name and distance rather than the
        // place panel, and a map click removes it again.
        map.onQueryTextSubmit("体育场");
        map.onMarkerClick((Marker) last());
        assertEquals("体育场（距离为：401.17米)",
                ((TextView) baiduMap.getInfoWindow().view).getText().toString());
        assertEquals(View.GONE, map.findViewById(R.id.id_marker_info).getVisibility());
        map.onMapClick(new LatLng(31.54, 104.70));
        assertNull(baiduMap.getInfoWindow());
    }

    @Test
    public void locationButtonCyclesFollowCompassAndBackToOwnPlace() {
        View button = map.findViewById(R.id.locat_mode);
        // The button cycles between follow and compass; returning to follow puts the location mode
        // back to NORMAL.
        assertEquals(R.drawable.ic_map_follow, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.drawable.ic_map_compass, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(LocationMode.COMPASS, baiduMap.getLocationConfigeration().locationMode);
        button.performClick();
        assertEquals(R.drawable.ic_map_follow, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(LocationMode.NORMAL, baiduMap.getLocationConfigeration().locationMode);

        // A move touch followed by a change of map centre switches the button to its location
        // icon; clicking it then recentres on the user's latitude.
        map.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.53, 104.69)));
        assertEquals(R.drawable.ic_map_location, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.drawable.ic_map_follow, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(31.541706, baiduMap.getMapStatus().target.latitude, 1e-9);
    }

    /**
     * Matches the first entry of each overlay's `info` string array, and fails the test with the
     * missing name if none matches.
     */
    private Marker marker(String name) {
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (overlay.getExtraInfo().getStringArray("info")[0].equals(name)) {
                return (Marker) overlay;
            }
        }
        throw new AssertionError(name);
    }

    private Overlay last() {
        return baiduMap.getOverlays().get(baiduMap.getOverlays().size() - 1);
    }

    /**
     * Collects the names of visible overlays in overlay order, which the zoom test compares as
     * whole lists.
     */
    private List<String> visiblePlaces() {
        List<String> names = new ArrayList<String>();
        for (Overlay overlay : baiduMap.getOverlays()) {
            if (overlay.isVisible()) {
                names.add(overlay.getExtraInfo().getStringArray("info")[0]);
            }
        }
        return names;
    }

    private void zoom(float zoom) {
        // Builds from the current status so that only the zoom changes and the target stays where
        // it is.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder(baiduMap.getMapStatus()).zoom(zoom).build()));
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private Menu more() {
        Menu menu = ((Toolbar) map.findViewById(R.id.action_bar)).getMenu();
        // Opens the overflow item first and then returns its submenu, so every call works on a
        // freshly opened menu.
        menu.performIdentifierAction(R.id.action_more, 0);
        return menu.findItem(R.id.action_more).getSubMenu();
    }
}
