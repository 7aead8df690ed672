/*
 * Robolectric tests for the location screen. Each test seeds the "TAG" JSON list in "MyPrefs",
 * starts Add_location, then checks the grid, the add button's check and storage, and the tap that
 * fills loc_name and loc_index and opens MainActivity. The tests reach the views through the
 * activity's package-visible fields and read the static locations list directly.
 */
package com.example.abc.emoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Add_locationTest {

    /**
     * The file Add_location reads. Robolectric gives each test an empty one, so a test that seeds
     * nothing starts with no locations.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    /**
     * Returns the grid_text label of the laid-out cell at that position. It needs the grid to have
     * made that child view, or getChildAt gives null.
     */
    static String shown(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.grid_text)).getText().toString();
    }

    @Test
    public void showsTheSavedLocations() {
        // commit writes synchronously, so onCreate finds the list when it reads "TAG".
        prefs.edit().putString("TAG", "[\"Farm\",\"Well\"]").commit();
        Add_location screen = Robolectric.setupActivity(Add_location.class);
        // One cell per saved name.
        assertEquals(2, screen.gridView.getChildCount());
        assertEquals("Farm", shown(screen.gridView, 0));
        assertEquals("Well", shown(screen.gridView, 1));
    }

    @Test
    public void addsANamedLocationAndRefusesAnEmptyName() {
        Add_location screen = Robolectric.setupActivity(Add_location.class);
        // With the field empty, the click sets an error and adds nothing.
        screen.add_location.performClick();
        assertNotNull(screen.editText_location.getError());
        assertEquals(0, Add_location.locations.size());

        screen.editText_location.setText("Farm");
        screen.add_location.performClick();
        // Runs the relayout that notifyDataSetChanged queued, so the new cell exists before shown
        // reads it.
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(Arrays.asList("Farm"), Add_location.locations);
        assertEquals("[\"Farm\"]", prefs.getString("TAG", null));
        assertEquals("Farm", shown(screen.gridView, 0));
    }

    @Test
    public void tappingALocationOpensItsControlScreen() {
        prefs.edit().putString("TAG", "[\"Farm\",\"Well\"]").commit();
        Add_location screen = Robolectric.setupActivity(Add_location.class);
        // Position 1 picks "Well", so loc_name becomes "Well" and loc_index becomes 1.
        screen.gridView.performItemClick(screen.gridView.getChildAt(1), 1, 0);
        assertEquals("Well", Add_location.loc_name);
        assertEquals(1, Add_location.loc_index);

        Intent next = shadowOf(screen).getNextStartedActivity();
        // Replays the started intent into MainActivity, whose toolbar title shows the tapped name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Well", main.myToolbar.getTitle());
    }
}
