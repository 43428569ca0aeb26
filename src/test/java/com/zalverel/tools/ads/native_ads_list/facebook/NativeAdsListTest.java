/*
 * Tests Facebook native ad placement in a RecyclerView. FacebookAdapterCalculator maps wrapped
 * rows to ads or source positions from the first ad index, items between ads and an ad limit. The
 * wrapper test sets a source adapter in a real list and checks that ad rows without an ad collapse
 * to zero height. It also checks how source changes reach the wrapper's observers and what
 * reinitialize and release leave behind.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.*;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsListTest {

    // The rows of a wrapped list: A for an ad, else the source position shown there.
    private static String rows(FacebookAdapterCalculator c, int fetching, int count) {
        String s = "";
        // The wrapped list has count rows plus the ads to publish; each row shows "A" or the
        // source position it maps to.
        for (int row = 0; row < count + c.getAdsCountToPublish(fetching, count); row++)
            s += c.canShowAdAtPosition(row, fetching) ? "A" : c.getOriginalContentPosition(row, fetching, count);
        return s;
    }

    @Test
    public void calculatorPlacesAdsAtTheFirstIndexThenAfterEveryNItemsUpToTheLimit() {
        FacebookAdapterCalculator c = new FacebookAdapterCalculator();
        c.setFirstAdIndex(1);
        c.setNoOfDataBetweenAds(2);
        c.setLimitOfAds(3);
        // With 4 ads fetching but a limit of 3, ads go at row 1 and then after every 2 items.
        assertEquals("0A12A34A56", rows(c, 4, 7));
        // Only one ad is fetching, so only one ad is placed.
        assertEquals("0A123456", rows(c, 1, 7));
        // An ad may follow the last item, as at row 4 here.
        assertEquals("0A12A", rows(c, 3, 3));
        assertEquals("", rows(c, 3, 0));
        assertTrue(c.hasToFetchAd(4, 2));
        assertFalse(c.hasToFetchAd(3, 2));
        // The checks with 3 are false; the expectations fix only these values.
        assertFalse(c.hasToFetchAd(99, 3));
        c.setFirstAdIndex(3);
        // With the first ad at index 3, a 2-item list gets no ad.
        assertEquals("01", rows(c, 3, 2));
    }

    @Test
    public void wrapperHidesFailedAdsFollowsItsSourceReinitializesAndReleases() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] count = {6};
        Adapter<ViewHolder> source = new Adapter<ViewHolder>() {
            public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new ViewHolder(new TextView(activity)) { };
            }

            public void onBindViewHolder(ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("" + position);
            }

            public int getItemCount() {
                return count[0];
            }
        };
        // An empty unit id; the ad rows end up with zero height.
        FacebookNativeRecyclerAdapterWrapper wrapper = FacebookNativeRecyclerAdapterWrapper.builder(activity).setSingleAdUnitId("")
                .setNoOfDataBetweenAds(2).setAdapter(source).build();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(wrapper);
        activity.setContentView(list);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += row instanceof TextView ? ((TextView) row).getText() : row.getHeight() == 0 ? "-" : "A";
        }
        // "-" marks a zero-height ad row, placed first and then after every 2 items.
        assertEquals("-01-23-45", rows);

        StringBuilder events = new StringBuilder();
        wrapper.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                events.append("all ");
            }

            public void onItemRangeChanged(int start, int itemCount) {
                events.append(start).append('+').append(itemCount).append(' ');
            }
        });
        source.notifyItemChanged(3);
        count[0] = 7;
        source.notifyItemInserted(6);
        wrapper.reinitialize();
        // A change at source position 3 is reported at wrapped row 5. The insertion and
        // reinitialize each report a full change.
        assertEquals("5+1 all all ", events.toString());
        assertEquals(2, wrapper.getFetchingAdsCount());
        list.setAdapter(null);
        wrapper.release();
        events.setLength(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After release no ads are fetching, the item count is the source's 7, and no events are
        // reported.
        assertEquals(0, wrapper.getFetchingAdsCount());
        assertEquals(7, wrapper.getItemCount());
        assertEquals("", events.toString());
    }
}
