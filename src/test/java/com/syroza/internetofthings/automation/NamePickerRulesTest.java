/*
 * Puts a StringListAdapter over three names into a RecyclerView on a real Activity, taps rows by
 * clicking their item views, and reads the result in two ways: the selected set handed to the
 * adapter, and which rows show their tick view. Each tap is followed by a fresh layout so the rows
 * rebind and show the new state.
 */
package com.syroza.internetofthings.automation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.views.scene.StringListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The name picker the scene, schedule and rule screens open for rooms and scenes: a tap ticks or
 * unticks a name, single selection keeps one, and the screen's listener can refuse a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NamePickerRulesTest {
    private final ArrayList<String> names = new ArrayList<>(Arrays.asList("Living room", "Kitchen", "Empty store room"));

    private RecyclerView show(StringListAdapter adapter) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        relayout(list);
        return list;
    }

    /**
     * Runs posted main-looper work, then measures and lays out the list at a fixed 1080x1920 so
     * all three rows are bound; findViewHolderForAdapterPosition returns null for a row that is
     * not laid out.
     */
    private static void relayout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        relayout(list);
    }

    /**
     * Returns, in order, the positions whose tick view is VISIBLE.
     */
    private static List<Integer> ticked(RecyclerView list) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tick).getVisibility() == View.VISIBLE) {
                out.add(i);
            }
        }
        return out;
    }

    @Test
    public void multiSelectionTicksAndUnticksAndARefusedNameStaysUnticked() {
        Set<Integer> selected = new HashSet<>(Collections.singleton(0));
        List<String> asked = new ArrayList<>();
        // Like the scene's room picker: a room without appliances is refused.
        RecyclerView list = show(new StringListAdapter(names, selected, (position, adding) -> {
            // Each question is logged as position:adding, and only adding position 2 is refused.
            asked.add(position + ":" + adding);
            return !(adding && position == 2);
        }));
        assertEquals(Collections.singletonList(0), ticked(list));

        // Starting from {0}: tapping 1 asks 1:true and gives {0,1}; tapping 0 asks 0:false and
        // gives {1}; tapping 2 asks 2:true, is refused and leaves {1}.
        tap(list, 1);
        tap(list, 0);
        tap(list, 2);

        assertEquals(Arrays.asList("1:true", "0:false", "2:true"), asked);
        assertEquals(Collections.singleton(1), selected);
        assertEquals(Collections.singletonList(1), ticked(list));
    }

    @Test
    public void singleSelectionKeepsOneNameAndARefusalLeavesNone() {
        Set<Integer> selected = new HashSet<>();
        boolean[] accept = {true};
        // The last argument turns on single selection, and the listener reads its answer from
        // accept[0] at each tap.
        RecyclerView list = show(new StringListAdapter(names, selected, (position, adding) -> accept[0], true));

        // Tapping 0 gives {0}; tapping 1 then replaces it with {1} rather than adding to it.
        tap(list, 0);
        tap(list, 1);
        assertEquals(Collections.singleton(1), selected);
        assertEquals(Collections.singletonList(1), ticked(list));

        accept[0] = false;
        // A refused tap in single selection still drops the earlier name, so the set ends empty
        // and no row is ticked.
        tap(list, 2);
        assertEquals(Collections.emptySet(), selected);
        assertEquals(Collections.emptyList(), ticked(list));
    }
}
