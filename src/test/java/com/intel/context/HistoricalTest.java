/*
 * Stores seven activity-recognition items, one minute apart, in the cloud through
 * Historical.setItem. Setup then waits until a query returns all seven. The tests query them back
 * with filters on probability and activity name, ordered by creation time. They check page
 * contents, moving between pages, and the range errors at both ends.
 */
package com.intel.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.intel.context.action.ExecutorRegistry;
import com.intel.context.exception.InvalidRangeParameter;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.historical.filter.ANDCondition;
import com.intel.context.historical.filter.Expression;
import com.intel.context.historical.filter.FilterQuery;
import com.intel.context.historical.filter.ORCondition;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.strategy.PeriodicSyncStrategy;
import com.intel.internal.cloud.CloudRule;
import com.intel.util.RulesEngineProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Historical items go to the cloud through Historical.setItem and come back page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoricalTest {
    /**
     * Attribute paths that the filter expressions compare against.
     */
    private static final String PROBABILITY = "extension.activities.probability";
    private static final String NAME = "extension.activities.name";
    /**
     * NAMES and PROBABILITIES pair up by index: item i holds one activity, NAMES[i] with
     * PROBABILITIES[i]. Five probabilities exceed 50: 90, 75, 60, 85 and 95.
     */
    private static final ActivityName[] NAMES = { ActivityName.WALKING, ActivityName.RUNNING, ActivityName.WALKING,
            ActivityName.BIKING, ActivityName.WALKING, ActivityName.WALKING, ActivityName.RUNNING };
    private static final int[] PROBABILITIES = { 90, 20, 75, 60, 10, 85, 95 };

    @Rule
    public CloudRule cloud = new CloudRule();
    private Historical historical;

    @Before
    public void storeItems() throws Exception {
        // Signing in comes first, and cloud.context() is read after it.
        cloud.signIn();
        Context context = cloud.context();
        // Activity items go to the historical service (the sensing flag selects that push).
        RulesEngineProvider.getInstance(context).setStrategy(ContextType.ACTIVITY_RECOGNITION,
                new PeriodicSyncStrategy(null, 0, false, false, true, true, ExecutorRegistry.getInstance(), context));
        historical = new Historical(context);
        List<Item> items = new ArrayList<Item>();
        // Drops the milliseconds, so every timestamp below is a whole second.
        long now = System.currentTimeMillis() / 1000 * 1000;
        for (int i = 0; i < NAMES.length; i++) {
            ActivityRecognition item = new ActivityRecognition(
                    new ArrayList<PhysicalActivity>(Arrays.asList(new PhysicalActivity(NAMES[i], PROBABILITIES[i]))));
            // Item 0 gets now-420000 and item 6 gets now-60000, so creation order matches array
            // order.
            item.setTimestamp(now - (NAMES.length - i) * 60000L);
            items.add(item);
        }
        historical.setItem(items);
        // Storage completes asynchronously, so the check is retried until a query limited to 10
        // returns all seven items.
        cloud.await(() -> historical.getItem(query(null, 10)).getItems().size() == NAMES.length);
    }

    /**
     * Sorting by clientCreatedTime ascending makes the results follow the order of NAMES and
     * PROBABILITIES.
     */
    private static QueryOption query(FilterQuery filter, int limit) {
        QueryOption option = new QueryOption();
        option.setContextTypes(Collections.singletonList(ContextType.ACTIVITY_RECOGNITION));
        option.setFilter(filter);
        option.setLimit(limit);
        option.setOrderby("clientCreatedTime asc");
        return option;
    }

    /**
     * Picks the setAttrOperValue overload from the runtime type of value. Anything that is neither
     * a List nor an Integer is cast to String.
     */
    private static Expression expression(String attribute, Expression.Operator operator, Object value) {
        Expression expression = new Expression();
        if (value instanceof List) {
            expression.setAttrOperValue(attribute, operator, (List<Object>) value);
        } else if (value instanceof Integer) {
            expression.setAttrOperValue(attribute, operator, (Integer) value);
        } else {
            expression.setAttrOperValue(attribute, operator, (String) value);
        }
        return expression;
    }

    private static List<Integer> probabilities(Page page) throws Exception {
        List<Integer> result = new ArrayList<Integer>();
        for (Item item : page.getItems()) {
            // Each stored item holds a single activity, so its most probable activity is that one.
            result.add(((ActivityRecognition) item).getMostProbableActivity().getProbability());
        }
        return result;
    }

    @Test
    public void filteredItemsComeBackPageByPage() throws Exception {
        // The five items above 50 in pages of 2 make [90, 75], [60, 85] and [95].
        Page page = historical.getItem(query(new FilterQuery(expression(PROBABILITY, Expression.Operator.GREATER, 50)), 2));
        assertEquals(Arrays.asList(90, 75), probabilities(page));
        assertFalse(page.hasPrevious());
        page.next();
        assertEquals(Arrays.asList(60, 85), probabilities(page));
        page.next();
        assertEquals(Arrays.asList(95), probabilities(page));
        assertFalse(page.hasNext());
        page.previous();
        assertEquals(Arrays.asList(60, 85), probabilities(page));
        page.previous();
        assertEquals(Arrays.asList(90, 75), probabilities(page));
        // The first item on the first page is item 0, a WALKING at 90.
        assertEquals(ActivityName.WALKING,
                ((ActivityRecognition) page.getItems().get(0)).getMostProbableActivity().getActivity());
    }

    @Test
    public void pagesStayWithinTheirRange() throws Exception {
        Page page = historical.getItem(query(new FilterQuery(expression(PROBABILITY, Expression.Operator.GREATER, 50)), 2));
        try {
            // On the first page, previous throws InvalidRangeParameter instead of staying put.
            page.previous();
            fail("no page before the first");
        } catch (InvalidRangeParameter expected) {
        }
        // Positions count from 1: position 3 is the last page, holding only 95.
        page.position(3);
        assertEquals(Arrays.asList(95), probabilities(page));
        try {
            page.next();
            fail("no page after the last");
        } catch (InvalidRangeParameter expected) {
        }
        try {
            page.position(4);
            fail("5 items in pages of 2 make 3 pages");
        } catch (InvalidRangeParameter expected) {
        }
        // Position can jump backwards as well, here to the middle page.
        page.position(2);
        assertEquals(Arrays.asList(60, 85), probabilities(page));
    }

    @Test
    public void filterConditionsCombine() throws Exception {
        // 50 < probability < 92 and (walking or biking)
        ANDCondition range = new ANDCondition();
        range.addExpression(expression(PROBABILITY, Expression.Operator.GREATER, 50));
        range.addExpression(expression(PROBABILITY, Expression.Operator.LESS, 92));
        ORCondition or = new ORCondition();
        // The AND condition set on the OR is joined to it by AND, not as another alternative. For
        // example, item 4 (WALKING, 10) is walking but falls outside the range, and item 6
        // (RUNNING, 95) fails both, so neither comes back.
        or.setANDCondition(range);
        or.addExpression(expression(NAME, Expression.Operator.EQUAL, "WALKING"));
        or.addExpression(expression(NAME, Expression.Operator.EQUAL, "BIKING"));
        assertEquals(Arrays.asList(90, 75, 60, 85), probabilities(historical.getItem(query(new FilterQuery(or), 10))));

        List<Object> fast = Arrays.<Object>asList("RUNNING", "BIKING");
        // IN matches items 1, 3 and 6 (RUNNING 20, BIKING 60, RUNNING 95); NIN returns the other
        // four, in time order.
        assertEquals(Arrays.asList(20, 60, 95),
                probabilities(historical.getItem(query(new FilterQuery(expression(NAME, Expression.Operator.IN, fast)), 10))));
        assertEquals(Arrays.asList(90, 75, 10, 85),
                probabilities(historical.getItem(query(new FilterQuery(expression(NAME, Expression.Operator.NIN, fast)), 10))));
    }
}
